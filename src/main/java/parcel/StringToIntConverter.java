/*
 * Two-way mapping between string names and int values, usable as a FastJsonResponse field
 * converter and sendable through a Parcel. put keeps a HashMap from name to value and a
 * SparseArray from value to name in step. The two convert methods look up either side and fall
 * back to the entry named "gms_unknown" when it exists. writeToParcel flattens the name map into
 * StringIntPair entries, which StringToIntConverterCreator replays into a new converter.
 */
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

public final class StringToIntConverter extends AbstractSafeParcelable implements FastJsonResponse.FieldConverter {

    @NonNull
    public static final Parcelable.Creator<StringToIntConverter> CREATOR = new StringToIntConverterCreator();
    public final int version;
    /**
     * Name to Integer value; the only map that writeToParcel reads.
     */
    public final HashMap nameToValue;
    /**
     * Value to name; it is not written to the parcel but rebuilt from the pairs on reading.
     */
    public final SparseArray valueToName;

    /**
     * pairs must not be null. When pairs repeat a name or a value, the later pair wins in the
     * map keyed by that name or value.
     */
    public StringToIntConverter(int version, ArrayList pairs) {
        this.version = version;
        this.nameToValue = new HashMap();
        this.valueToName = new SparseArray();
        int size = pairs.size();
        for (int i = 0; i < size; i++) {
            StringIntPair pair = (StringIntPair) pairs.get(i);
            put(pair.name, pair.value);
        }
    }

    public final Object convertToString(Object value) {
        // value must be a non-null Integer. With ("a",1) and ("gms_unknown",0), 1 gives "a" and 5
        // gives "gms_unknown"; without the fallback entry, 5 gives null.
        String name = (String) this.valueToName.get(((Integer) value).intValue());
        return (name == null && this.nameToValue.containsKey("gms_unknown")) ? "gms_unknown" : name;
    }

    public final Object convertToInt(Object name) {
        // name must be a String. With the same entries, "a" gives 1 and "b" gives 0 through
        // "gms_unknown"; without that entry, "b" gives null.
        Integer value = (Integer) this.nameToValue.get((String) name);
        return value == null ? (Integer) this.nameToValue.get("gms_unknown") : value;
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
    public final Object zac(Object value) {
        return convertToString(value);
    }

    @Override
    public final Object zad(Object name) {
        return convertToInt(name);
    }

    /**
     * Returns this so calls can be chained. Example: put("a",1) then put("b",1) maps value 1 to
     * "b", while both names keep value 1.
     */
    public StringToIntConverter put(String name, int value) {
        this.nameToValue.put(name, value);
        this.valueToName.put(value, name);
        return this;
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.version);
        ArrayList pairs = new ArrayList();
        // In that example both pairs are written, so after reading, the name that value 1 maps to
        // follows HashMap iteration order.
        Iterator it = this.nameToValue.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            pairs.add(new StringIntPair(name, ((Integer) this.nameToValue.get(name)).intValue()));
        }
        SafeParcelWriter.writeTypedList(parcel, 2, pairs, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
