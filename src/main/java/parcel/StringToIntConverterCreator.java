package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class StringToIntConverterCreator implements Parcelable.Creator {
    /**
     * Mirrors StringToIntConverter.writeToParcel: field 1 is the version and field 2 is the typed
     * list of StringIntPair. A missing version reads as 0.
     */
    public final Object createFromParcel(Parcel parcel) {
        int i = 0;
        ArrayList arrayList = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                i = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                // The converter's constructor calls size() on this list, so field 2 has to be
                // present.
                arrayList = SafeParcelReader.createTypedList(parcel, header, StringIntPair.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StringToIntConverter(i, arrayList);
    }

    public final Object[] newArray(int i) {
        return new StringToIntConverter[i];
    }
}
