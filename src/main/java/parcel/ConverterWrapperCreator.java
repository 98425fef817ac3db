/*
 * Rebuilds a ConverterWrapper from a parcel by walking its safe-parcelable fields by id until the
 * object's recorded end.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConverterWrapperCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        StringToIntConverter converter = null;
        // Fields may arrive in any order; unknown ids are skipped, and absent fields leave version
        // 0 and converter null.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                version = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                converter = (StringToIntConverter) SafeParcelReader.createParcelable(parcel, header, StringToIntConverter.CREATOR);
            }
        }
        // Throws if reading stopped anywhere other than the recorded end, so a wrong length is not
        // passed over.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ConverterWrapper(version, converter);
    }

    public final Object[] newArray(int size) {
        return new ConverterWrapper[size];
    }
}
