// Stand-in for the vendor app-monitor SDK (not served): the measures a monitor point declares.
package com.alibaba.mtl.appmonitor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MeasureSet implements Parcelable {
    private List<Measure> measures = new ArrayList<>();

    public List<Measure> getMeasures() {
        return measures;
    }

    public void setMeasures(List<Measure> measures) {
        this.measures = measures;
    }

    /** True when the value set holds a value, within bounds, for every declared measure. */
    public boolean valid(MeasureValueSet values) {
        if (values == null) {
            return measures.isEmpty();
        }
        for (Measure m : measures) {
            if (m != null && !m.valid(values.getValue(m.getName()))) {
                return false;
            }
        }
        return true;
    }

    public static final Creator<MeasureSet> CREATOR = new Creator<MeasureSet>() {
        @Override
        public MeasureSet createFromParcel(Parcel in) {
            MeasureSet set = new MeasureSet();
            for (int i = in.readInt(); i > 0; i--) {
                set.measures.add(new Measure(in.readString()));
            }
            return set;
        }

        @Override
        public MeasureSet[] newArray(int size) {
            return new MeasureSet[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(measures.size());
        for (Measure m : measures) {
            out.writeString(m != null ? m.getName() : null);
        }
    }
}
