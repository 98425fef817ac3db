package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import parcelable.BaseParcelable;
import parcelable.ParcelWriter;

/**
 * One name/value entry of a StringToIntConverter in parcel form. Fields 1 to 3 must match the ids
 * StringIntPairCreator reads.
 */
public final class StringIntPair extends BaseParcelable {

    public static final Parcelable.Creator<StringIntPair> CREATOR = new StringIntPairCreator();
    public final int version;
    public final String name;
    public final int value;

    public StringIntPair(int i, String str, int i2) {
        this.version = i;
        this.name = str;
        this.value = i2;
    }

    /**
     * Pairs built locally always use version 1.
     */
    public StringIntPair(String str, int i) {
        this.version = 1;
        this.name = str;
        this.value = i;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        int headerPosition = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, this.version);
        ParcelWriter.writeString(parcel, 2, this.name, false);
        ParcelWriter.writeInt(parcel, 3, this.value);
        ParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
