package parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.android.gms.common.server.response.FastJsonResponse;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps a two-way mapping between names and ints. nameToValue and valueToName must stay in step,
 * so every entry goes through put.
 */
public final class StringToIntConverter extends AbstractSafeParcelable implements FastJsonResponse.FieldConverter {

    @NonNull
    public static final Parcelable.Creator<StringToIntConverter> CREATOR = new StringToIntConverterCreator();
    public final int version;
    public final HashMap nameToValue;
    public final SparseArray valueToName;

    /**
     * arrayList must not be null. When pairs repeat a name or a value, the later pair wins in the
     * map keyed by that name or value.
     */
    public StringToIntConverter(int i, ArrayList arrayList) {
        this.version = i;
        this.nameToValue = new HashMap();
        this.valueToName = new SparseArray();
        int size = arrayList.size();
        for (int i2 = 0; i2 < size; i2++) {
            StringIntPair stringIntPair = (StringIntPair) arrayList.get(i2);
            put(stringIntPair.name, stringIntPair.value);
        }
    }

    public final Object convertToString(Object obj) {
        String str = (String) this.valueToName.get(((Integer) obj).intValue());
        // An unmapped value becomes "gms_unknown" only if that name was registered. Otherwise the
        // result is null.
        return (str == null && this.nameToValue.containsKey("gms_unknown")) ? "gms_unknown" : str;
    }

    public final Object convertToInt(Object obj) {
        Integer num = (Integer) this.nameToValue.get((String) obj);
        // An unmapped name falls back to the value registered under "gms_unknown", or to null if
        // there is none.
        return num == null ? (Integer) this.nameToValue.get("gms_unknown") : num;
    }

    // FastJsonResponse.FieldConverter: type in (7, String) and out (0, int), and the two
    // conversions above under the library's names.
    @Override
    public final int zaa() {
        return 7;
    }

    @Override
    public final int zab() {
        return 0;
    }

    @Override
    public final Object zac(Object obj) {
        return convertToString(obj);
    }

    @Override
    public final Object zad(Object obj) {
        return convertToInt(obj);
    }

    /**
     * If two names share one int, valueToName keeps only the last name put, while nameToValue
     * keeps both names.
     */
    public StringToIntConverter put(String str, int i) {
        this.nameToValue.put(str, i);
        this.valueToName.put(i, str);
        return this;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.version);
        // Only nameToValue is written. The reader's constructor rebuilds valueToName, so pair
        // order follows HashMap iteration.
        ArrayList arrayList = new ArrayList();
        Iterator it = this.nameToValue.keySet().iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            arrayList.add(new StringIntPair(str, ((Integer) this.nameToValue.get(str)).intValue()));
        }
        SafeParcelWriter.writeTypedList(parcel, 2, arrayList, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
