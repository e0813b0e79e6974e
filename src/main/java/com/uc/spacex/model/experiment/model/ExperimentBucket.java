/*
 * Holds a bucket id, a string parameter map and a bucket type. toString renders them as JSON-like
 * text, and equals compares only bucketId and params.
 */
package com.uc.spacex.model.experiment.model;

import com.alibaba.fastjson.JSON;
import spacex.experiment.model.ScenarioCallback;
import util.text.StringFormatter;

import java.io.Serializable;
import java.util.Map;

public class ExperimentBucket implements ScenarioCallback, Serializable {
	public String bucketId;

	public Map<String, String> params;

	public Integer bucketType;

	@Override
	public String toString() {
		StringBuilder sb = StringFormatter.newJsonBuilder("{\"bucketId\":");
		// bucketId is wrapped in quotes. params is serialized by fastjson's JSON.toJSONString, so
		// the map appears as a JSON object.
		StringFormatter.appendField(sb, bucketId != null ? StringFormatter.finishString(StringFormatter.newJsonBuilder("\""), bucketId, "\"") : null, ",", "\"params\":");
		StringFormatter.appendField(sb, params != null ? JSON.toJSONString(params).toString() : null, ",", "\"bucketType\":");
		return StringFormatter.finishJson(sb, bucketType, "}");
	}

	public String getBucketId() {
		return bucketId;
	}

	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public int getBucketType() {
		return bucketType;
	}

	public void setBucketType(int bucketType) {
		this.bucketType = bucketType;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || ExperimentBucket.class != o.getClass()) {
            return false;
        }

        ExperimentBucket other = (ExperimentBucket) o;
        // bucketType is not compared, so buckets that differ only in type are equal. hashCode
        // likewise uses only bucketId and params, giving 0 when both are null.
        if (bucketId != null ? !bucketId.equals(other.bucketId) : other.bucketId != null) {
            return false;
        } else {
            return params != null ? params.equals(other.params) : other.params == null;
        }
    }

    @Override
    public int hashCode() {
        int result = bucketId != null ? bucketId.hashCode() : 0;
        return 31 * result + (params != null ? params.hashCode() : 0);
    }

}
