/*
 * Reads one StringIntPair back from a parcel, using the field ids that StringIntPair.writeToParcel
 * writes.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringIntPairCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int version = 0;
        String name = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int value = 0;
        // Loops until the recorded end, so field order does not matter. Unknown ids are skipped,
        // and missing fields leave version 0, name null and value 0.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        value = SafeParcelReader.readInt(parcel, header);
                    }
                } else {
                    name = SafeParcelReader.createString(parcel, header);
                }
            } else {
                version = SafeParcelReader.readInt(parcel, header);
            }
        }
        // Fails with a parse error when the read position does not land exactly on the recorded
        // end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StringIntPair(version, name, value);
    }

    public final Object[] newArray(int size) {
        return new StringIntPair[size];
    }
}
