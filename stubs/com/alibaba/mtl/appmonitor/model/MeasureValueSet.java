// Stand-in for the vendor app-monitor SDK (not served): measured values by measure name.
package com.alibaba.mtl.appmonitor.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeasureValueSet {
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
}
