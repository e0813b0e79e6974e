/*
 * Models one experiment: scenario and layer ids, type, name, description, tag, bucket, filter
 * list, status, time range and a local load state. Fields are public boxed types that fastjson can
 * fill when the response wrapper is parsed, while the int and long accessors unbox them. toString
 * builds a JSON-like string through StringFormatter. equals compares id, scenarioId, beginTime,
 * endTime and experimentBucket, and hashCode uses the first four of those.
 */
package com.uc.spacex.model.experiment.model;

import spacex.experiment.LoadState;
import spacex.experiment.model.ScenarioListener;
import util.text.StringFormatter;

import java.io.Serializable;
import java.util.List;

public class Experiment implements ScenarioListener, Serializable {
	public Long id;

	/**
	 * 场景id
	 */
	public String scenarioId;

	public String layerId;

	/**
	 * 实验类型
	 */
	public Integer type;

	public String experimentName;

	public String description;

	public String abTag;

	public ExperimentBucket experimentBucket;

	public List<Filter> filter;

	public Integer status;

	public Long beginTime;

	public Long endTime;

	/**
	 * 本地实验状态
	 */
	public LoadState localStatus;

	@Override
	public String toString() {
		// Null string fields are written as empty text between quotes. Null numeric fields are
		// appended by StringBuilder as the bare word null. For example, id 5 appends "5," right
		// after the opening key.
		StringBuilder sb = StringFormatter.newJsonBuilder("{\"id\":");
		sb.append(id).append(",");
		sb.append("\"scenarioId\":\"");
		StringFormatter.appendField(sb, scenarioId == null ? "" : scenarioId, "\",", "\"layerId\":\"");
		StringFormatter.appendField(sb, layerId == null ? "" : layerId, "\",", "\"type\":");
		sb.append(type).append(",");
		sb.append("\"experimentName\":\"");
		StringFormatter.appendField(sb, experimentName == null ? "" : experimentName, "\",", "\"description\":\"");
		StringFormatter.appendField(sb, description == null ? "" : description, "\",", "\"abTag\":\"");
		StringFormatter.appendField(sb, abTag == null ? "" : abTag, "\",", "\"experimentBucket\":");
		// The nested bucket and the filter list are inserted as their own toString text, or passed
		// as null when absent.
		StringFormatter.appendField(sb, experimentBucket == null ? null : experimentBucket.toString(), ",", "\"filter\":");
		StringFormatter.appendField(sb, filter != null ? filter.toString() : null, ",", "\"status\":");
		sb.append(status).append(",");
		sb.append("\"beginTime\":").append(beginTime).append(",");
		sb.append("\"endTime\":").append(endTime).append(",");
		// localStatus is written under the key experimentStatusType.
		sb.append("\"experimentStatusType\":");
		return StringFormatter.finishJson(sb, localStatus, "}");
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getScenarioId() {
		return scenarioId;
	}

	public void setScenarioId(String scenarioId) {
		this.scenarioId = scenarioId;
	}

	public String getLayerId() {
		return layerId;
	}

	public void setLayerId(String layerId) {
		this.layerId = layerId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ExperimentBucket getExperimentBucket() {
		return experimentBucket;
	}

	public void setExperimentBucket(ExperimentBucket experimentBucket) {
		this.experimentBucket = experimentBucket;
	}

	/**
	 * Alias for getId.
	 */
	public long getExperimentId() {
		return getId();
	}

	public String getABTag() {
		return abTag;
	}

	public void setABTag(String abTag) {
		this.abTag = abTag;
	}

	public String getExperimentName() {
		return experimentName;
	}

	public void setExperimentName(String experimentName) {
		this.experimentName = experimentName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public LoadState getExperimentLocalStatus() {
		return localStatus;
	}

	public void setExperimentLocalStatus(LoadState state) {
		this.localStatus = state;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Uses an exact class comparison, so an instance of a subclass never equals an Experiment.
        if (o == null || Experiment.class != o.getClass()) {
            return false;
        }

        Experiment other = (Experiment) o;
        // The fields not checked here (layerId, type, name, description, abTag, filter, status,
        // localStatus) do not affect equality.
        if (id != null ? !id.equals(other.id) : other.id != null) {
            return false;
        } else if (scenarioId != null ? !scenarioId.equals(other.scenarioId) : other.scenarioId != null) {
            return false;
        } else if (beginTime != null ? !beginTime.equals(other.beginTime) : other.beginTime != null) {
            return false;
        } else if (endTime != null ? !endTime.equals(other.endTime) : other.endTime != null) {
            return false;
        } else {
            return experimentBucket != null ? experimentBucket.equals(other.experimentBucket) : other.experimentBucket == null;
        }
    }

    @Override
    public int hashCode() {
        // Hashes id, scenarioId, beginTime and endTime but not experimentBucket. Because these are
        // a subset of the fields equals compares, equal objects still hash alike. Example: id 1
        // with the other three null steps through 1, 31 and 961 to 29791.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (scenarioId != null ? scenarioId.hashCode() : 0);
        result = 31 * result + (beginTime != null ? beginTime.hashCode() : 0);
        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        return result;
    }

    public List<Filter> getFilter() {
        return filter;
    }

    public void setFilter(List<Filter> filter) {
        this.filter = filter;
    }
}
