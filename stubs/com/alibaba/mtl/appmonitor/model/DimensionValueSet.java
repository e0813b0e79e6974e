// Stand-in for the vendor app-monitor SDK (not served): dimension values by name; equal when their
// values are equal.
package com.alibaba.mtl.appmonitor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public class DimensionValueSet implements Parcelable {
    private final Map<String, String> map = new LinkedHashMap<>();

    public Map<String, String> getMap() {
        return map;
    }

    /** Copies the other set's values into this one. */
    public DimensionValueSet addValues(DimensionValueSet other) {
        if (other != null) {
            map.putAll(other.map);
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DimensionValueSet && map.equals(((DimensionValueSet) o).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    public static final Creator<DimensionValueSet> CREATOR = new Creator<DimensionValueSet>() {
        @Override
        public DimensionValueSet createFromParcel(Parcel in) {
            DimensionValueSet set = new DimensionValueSet();
            for (int i = in.readInt(); i > 0; i--) {
                set.map.put(in.readString(), in.readString());
            }
            return set;
        }

        @Override
        public DimensionValueSet[] newArray(int size) {
            return new DimensionValueSet[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(map.size());
        for (java.util.Map.Entry<String, String> e : map.entrySet()) {
            out.writeString(e.getKey());
            out.writeString(e.getValue());
        }
    }
}
