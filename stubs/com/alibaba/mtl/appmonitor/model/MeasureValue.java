// Stand-in for the vendor app-monitor SDK (not served): one measured value, with an optional offset
// and buckets.
package com.alibaba.mtl.appmonitor.model;

import java.util.Map;

public class MeasureValue {
    private double value;
    private Double offset;
    private Map<String, Double> buckets;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public Double getOffset() {
        return offset;
    }

    public void setOffset(Double offset) {
        this.offset = offset;
    }

    public Map<String, Double> getBuckets() {
        return buckets;
    }
}
