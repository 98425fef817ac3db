/*
 * Rebuilds a StringToIntConverter from a parcel. Field 1 gives the version and field 2 the typed
 * list of StringIntPair entries, which the constructor replays into both maps.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class StringToIntConverterCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int version = 0;
        ArrayList pairs = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Unknown ids are skipped so extra fields do not stop the read; ensureAtEnd then checks
        // that the position reached the recorded end.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                version = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                pairs = SafeParcelReader.createTypedList(parcel, header, StringIntPair.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StringToIntConverter(version, pairs);
    }

    public final Object[] newArray(int size) {
        return new StringToIntConverter[size];
    }
}
