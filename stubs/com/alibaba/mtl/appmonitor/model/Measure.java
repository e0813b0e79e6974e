// Stand-in for the vendor app-monitor SDK (not served): a measure (a named numeric value) of a
// monitor point.
package com.alibaba.mtl.appmonitor.model;

public class Measure {
    private String name;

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
}
