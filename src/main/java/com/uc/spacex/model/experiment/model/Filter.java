/*
 * A key, operator and value triple of strings kept in an Experiment's filter list. Its toString
 * emits the three as quoted JSON-like fields.
 */
package com.uc.spacex.model.experiment.model;

import util.text.StringFormatter;

import java.io.Serializable;

public class Filter implements Serializable {

    /**
     * 过滤键
     */
    public String filterKey;

    /**
     * 过滤操作运算符
     */
    public String filterOper;

    /**
     * 过滤值
     */
    public String filterValue;

    public String getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public String getFilterOper() {
        return filterOper;
    }

    public void setFilterOper(String filterOper) {
        this.filterOper = filterOper;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    @Override
    public String toString() {
        // Unlike Experiment.toString, null fields are passed straight to StringFormatter instead
        // of being replaced with empty text.
        StringBuilder sb = StringFormatter.newJsonBuilder("{\"filterKey\":\"");
        StringFormatter.appendField(sb, filterKey, "\",", "\"filterOper\":\"");
        StringFormatter.appendField(sb, filterOper, "\",", "\"filterValue\":\"");
        return StringFormatter.finishString(sb, filterValue, "\"}");
    }

}
