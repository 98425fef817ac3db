/*
 * One name–value entry of a StringToIntConverter in parcel form. StringToIntConverter writes its
 * map as a list of these, and StringIntPairCreator reads each one back.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class StringIntPair extends AbstractSafeParcelable {

    public static final Parcelable.Creator<StringIntPair> CREATOR = new StringIntPairCreator();
    public final int version;
    public final String name;
    public final int value;

    public StringIntPair(int version, String name, int value) {
        this.version = version;
        this.name = name;
        this.value = value;
    }

    /**
     * Version 1 is what every pair built by StringToIntConverter.writeToParcel carries.
     */
    public StringIntPair(String name, int value) {
        this.version = 1;
        this.name = name;
        this.value = value;
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        // Ids 1, 2 and 3 must match StringIntPairCreator; because of the false flag, a null name
        // is omitted instead of being written.
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.version);
        SafeParcelWriter.writeString(parcel, 2, this.name, false);
        SafeParcelWriter.writeInt(parcel, 3, this.value);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
