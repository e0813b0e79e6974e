// Stand-in for the vendor app-monitor SDK (not served): the dimension names a monitor point declares.
package com.alibaba.mtl.appmonitor.model;

import java.util.ArrayList;
import java.util.List;

public class DimensionSet {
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
}
