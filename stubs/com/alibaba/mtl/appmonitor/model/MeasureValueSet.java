// Stand-in for the vendor app-monitor SDK (not served): measured values by measure name.
package com.alibaba.mtl.appmonitor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeasureValueSet implements Parcelable {
    private final Map<String, MeasureValue> map = new LinkedHashMap<>();
    private List<Measure> measures;

    public MeasureValueSet setValue(String name, MeasureValue value) {
        map.put(name, value);
        return this;
    }

    public MeasureValue getValue(String name) {
        return map.get(name);
    }

    public Map<String, MeasureValue> getMap() {
        return map;
    }

    /** The measures this set is folded for (see merge). */
    public void setMeasures(List<Measure> measures) {
        this.measures = measures;
    }

    /** Adds the other set's values to this one, per measure name (only declared ones, if set). */
    public void merge(MeasureValueSet other) {
        if (other == null) {
            return;
        }
        for (Map.Entry<String, MeasureValue> e : other.map.entrySet()) {
            if (measures != null && !declared(e.getKey())) {
                continue;
            }
            MeasureValue mine = map.get(e.getKey());
            if (mine == null) {
                mine = new MeasureValue();
                map.put(e.getKey(), mine);
            }
            mine.setValue(mine.getValue() + e.getValue().getValue());
            if (e.getValue().getOffset() != null) {
                mine.setOffset((mine.getOffset() != null ? mine.getOffset() : 0d) + e.getValue().getOffset());
            }
        }
    }

    private boolean declared(String name) {
        for (Measure m : measures) {
            if (m != null && name.equals(m.getName())) {
                return true;
            }
        }
        return false;
    }

    public static final Creator<MeasureValueSet> CREATOR = new Creator<MeasureValueSet>() {
        @Override
        public MeasureValueSet createFromParcel(Parcel in) {
            MeasureValueSet set = new MeasureValueSet();
            for (int i = in.readInt(); i > 0; i--) {
                String name = in.readString();
                MeasureValue value = new MeasureValue();
                value.setValue(in.readDouble());
                if (in.readInt() != 0) {
                    value.setOffset(in.readDouble());
                }
                set.map.put(name, value);
            }
            return set;
        }

        @Override
        public MeasureValueSet[] newArray(int size) {
            return new MeasureValueSet[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(map.size());
        for (Map.Entry<String, MeasureValue> e : map.entrySet()) {
            out.writeString(e.getKey());
            out.writeDouble(e.getValue().getValue());
            out.writeInt(e.getValue().getOffset() != null ? 1 : 0);
            if (e.getValue().getOffset() != null) {
                out.writeDouble(e.getValue().getOffset());
            }
        }
    }
}
