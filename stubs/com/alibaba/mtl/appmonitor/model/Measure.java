// Stand-in for the vendor app-monitor SDK (not served): a measure (a named numeric value) of a
// monitor point.
package com.alibaba.mtl.appmonitor.model;

public class Measure {
    private String name;
    private Double min;
    private Double max;
    private Double constantValue;

    public Measure() {
    }

    public Measure(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The bounds a value of this measure must keep, and its default. */
    public void setRange(double min, double max, double constantValue) {
        this.min = min;
        this.max = max;
        this.constantValue = constantValue;
    }

    /** True for a value within the bounds (when set). */
    public boolean valid(MeasureValue value) {
        if (value == null) {
            return false;
        }
        double x = value.getValue();
        return (min == null || x >= min) && (max == null || x <= max);
    }
}
