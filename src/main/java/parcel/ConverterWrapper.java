package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import fieldmap.FieldMap;
import parcelable.BaseParcelable;
import parcelable.ParcelWriter;

/**
 * Parcelable holder that lets a converter be written as a parcel field. Only StringToIntConverter
 * is supported.
 */
public final class ConverterWrapper extends BaseParcelable {

    public static final Parcelable.Creator<ConverterWrapper> CREATOR = new ConverterWrapperCreator();
    public final int version;
    public final StringToIntConverter converter;

    public ConverterWrapper(int i, StringToIntConverter stringToIntConverter) {
        this.version = i;
        this.converter = stringToIntConverter;
    }

    /**
     * Instances built locally always use version 1.
     */
    public ConverterWrapper(StringToIntConverter stringToIntConverter) {
        this.version = 1;
        this.converter = stringToIntConverter;
    }

    /**
     * Any other converter type is rejected here rather than when writing.
     */
    public static ConverterWrapper wrap(FieldMap.Converter converter) {
        if (converter instanceof StringToIntConverter) {
            return new ConverterWrapper((StringToIntConverter) converter);
        }
        throw new IllegalArgumentException("Unsupported safe parcelable field converter class.");
    }

    public final FieldMap.Converter getConverter() {
        StringToIntConverter stringToIntConverter = this.converter;
        // converter is null when the parcel being read had no field 2.
        if (stringToIntConverter == null) {
            throw new IllegalStateException("There was no converter wrapped in this ConverterWrapper.");
        }
        return stringToIntConverter;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        int headerPosition = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, this.version);
        ParcelWriter.writeParcelable(parcel, 2, this.converter, i, false);
        ParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
