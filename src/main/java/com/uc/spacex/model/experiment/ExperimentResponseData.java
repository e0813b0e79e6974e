/*
 * Deserialization target whose experiments list fastjson fills from the "experiments" JSON field.
 */
package com.uc.spacex.model.experiment;

import com.alibaba.fastjson.annotation.JSONField;
import com.uc.spacex.model.experiment.model.Experiment;

import java.io.Serializable;
import java.util.List;

public class ExperimentResponseData implements Serializable{

	@JSONField(name = "experiments")
	public List<Experiment> experiments;
}
