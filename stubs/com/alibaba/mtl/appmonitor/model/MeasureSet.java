// Stand-in for the vendor app-monitor SDK (not served): the measures a monitor point declares.
package com.alibaba.mtl.appmonitor.model;

import java.util.ArrayList;
import java.util.List;

public class MeasureSet {
    private List<Measure> measures = new ArrayList<>();

    public List<Measure> getMeasures() {
        return measures;
    }

    public void setMeasures(List<Measure> measures) {
        this.measures = measures;
    }

    /** True when the value set holds a value for every declared measure. */
    public boolean valid(MeasureValueSet values) {
        if (values == null) {
            return measures.isEmpty();
        }
        for (Measure m : measures) {
            if (m != null && values.getValue(m.getName()) == null) {
                return false;
            }
        }
        return true;
    }
}
