package com.lordetia.corp.projects.optimus.services.processor;

import com.lordetia.corp.projects.optimus.entities.Parameter;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.services.ProcessService;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Runs in turn the process definitions that its relation parameters name, each recorded as an
 * execution of its own; the first that fails stops the chain and fails this one.
 */
@Component
public class RelationProcessor implements Processor {

	@Autowired
	private ProcessorExecutor processorExecutor;

	@Autowired
	private ProcessService processService;

	@Override
	public List<ParameterInfo> getParameters() {
		return Arrays.asList(new ParameterInfo("process", ParameterInfo.ParameterType.RELATION));
	}

	@Override
	public boolean isExtraParametersAllowed() {
		return true;
	}

	@Override
	public void process(List<Parameter> parameters) throws Exception {
		// In list order; parameters not marked as relations are skipped, whatever their key.
		for (Parameter parameter : parameters) {
			if (parameter.isRelation()) {
				run(processService.findByName(parameter.getValue()));
			}
		}
	}

	private void run(ProcessDefinition processDefinition) throws Exception {
		// No task: chained runs are recorded without the task that started the chain.
		Exception failure = processorExecutor.executeAndRecord(processDefinition, null);
		if (failure != null) {
			// Thrown so the loop stops and the chain's own execution is recorded as KO.
			throw failure;
		}
	}
}
