// Stand-in for the vendor app-monitor SDK (not served): one measured value, with an optional offset
// and buckets.
package com.alibaba.mtl.appmonitor.model;

import java.util.Map;

import app.monitor.pool.Poolable;

public class MeasureValue implements Poolable {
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

    @Override
    public void clean() {
        value = 0;
        offset = null;
        buckets = null;
    }

    @Override
    public void fill(Object... args) {
        if (args.length > 0 && args[0] instanceof Number) {
            value = ((Number) args[0]).doubleValue();
        }
    }
}
