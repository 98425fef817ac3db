/*
 * Wraps a StringToIntConverter so it can travel in a Parcel as a versioned safe-parcelable object.
 * ConverterWrapperCreator reads back exactly the fields writeToParcel writes. wrap accepts a
 * generic FastJsonResponse field converter but only the StringToIntConverter kind, and
 * getConverter hands it back out.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.response.FastJsonResponse;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ConverterWrapper extends AbstractSafeParcelable {

    public static final Parcelable.Creator<ConverterWrapper> CREATOR = new ConverterWrapperCreator();
    public final int version;
    public final StringToIntConverter converter;

    public ConverterWrapper(int version, StringToIntConverter converter) {
        this.version = version;
        this.converter = converter;
    }

    public ConverterWrapper(StringToIntConverter converter) {
        this.version = 1;
        this.converter = converter;
    }

    /**
     * Any other converter type raises IllegalArgumentException.
     */
    public static ConverterWrapper wrap(FastJsonResponse.FieldConverter converter) {
        if (converter instanceof StringToIntConverter) {
            return new ConverterWrapper((StringToIntConverter) converter);
        }
        throw new IllegalArgumentException("Unsupported safe parcelable field converter class.");
    }

    public final FastJsonResponse.FieldConverter getConverter() {
        // converter is null when the wrapper was read from a parcel without field 2; callers then
        // get IllegalStateException instead of a null.
        if (this.converter == null) {
            throw new IllegalStateException("There was no converter wrapped in this ConverterWrapper.");
        }
        return this.converter;
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        // Field ids 1 (version) and 2 (converter) must match the ones ConverterWrapperCreator
        // reads; the header's length is filled in by finishObjectHeader.
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.version);
        // With the final false, a null converter is left out of the parcel rather than written as
        // a null entry.
        SafeParcelWriter.writeParcelable(parcel, 2, this.converter, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
