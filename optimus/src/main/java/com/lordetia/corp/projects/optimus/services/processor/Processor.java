package com.lordetia.corp.projects.optimus.services.processor;

import com.lordetia.corp.projects.optimus.entities.Parameter;

import java.util.List;

/**
 * The work behind a process definition; a definition names its processor by bean name.
 */
public interface Processor {

	/**
	 * The parameters it expects.
	 */
	List<ParameterInfo> getParameters();

	/**
	 * Whether a definition may add parameters of its own.
	 */
	boolean isExtraParametersAllowed();

	/**
	 * Runs with the definition's parameters; a failure is thrown.
	 */
	void process(List<Parameter> parameters) throws Exception;
}
