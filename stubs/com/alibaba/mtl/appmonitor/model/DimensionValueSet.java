// Stand-in for the vendor app-monitor SDK (not served): dimension values by name; equal when their
// values are equal.
package com.alibaba.mtl.appmonitor.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class DimensionValueSet {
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
}
