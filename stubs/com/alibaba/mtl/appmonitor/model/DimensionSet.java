// Stand-in for the vendor app-monitor SDK (not served): the dimension names a monitor point declares.
package com.alibaba.mtl.appmonitor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DimensionSet implements Parcelable {
    private List<String> dimensions = new ArrayList<>();

    public List<String> getDimensions() {
        return dimensions;
    }

    public void setDimensions(List<String> dimensions) {
        this.dimensions = dimensions;
    }

    /** True when the value set holds a value for every declared dimension. */
    public boolean valid(DimensionValueSet values) {
        for (String name : dimensions) {
            if (values == null || !values.getMap().containsKey(name)) {
                return false;
            }
        }
        return true;
    }

    public static final Creator<DimensionSet> CREATOR = new Creator<DimensionSet>() {
        @Override
        public DimensionSet createFromParcel(Parcel in) {
            DimensionSet set = new DimensionSet();
            in.readStringList(set.dimensions);
            return set;
        }

        @Override
        public DimensionSet[] newArray(int size) {
            return new DimensionSet[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringList(dimensions);
    }
}
