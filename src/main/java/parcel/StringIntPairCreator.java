package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringIntPairCreator implements Parcelable.Creator {
    /**
     * Mirrors StringIntPair.writeToParcel. Missing fields default to version 0, a null name and
     * value 0. Because dispatch is by id, field order does not matter.
     */
    public final Object createFromParcel(Parcel parcel) {
        int i = 0;
        String str = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int i2 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        i2 = SafeParcelReader.readInt(parcel, header);
                    }
                } else {
                    str = SafeParcelReader.createString(parcel, header);
                }
            } else {
                i = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StringIntPair(i, str, i2);
    }

    public final Object[] newArray(int i) {
        return new StringIntPair[i];
    }
}
