package com.lordetia.corp.projects.optimus.services.processor;

import com.lordetia.corp.projects.optimus.entities.Execution;
import com.lordetia.corp.projects.optimus.entities.ExecutionException;
import com.lordetia.corp.projects.optimus.entities.Parameter;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.enums.ExecutionResult;
import com.lordetia.corp.projects.optimus.services.ExecutionService;
import com.lordetia.corp.projects.optimus.services.ProcessService;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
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

	@Autowired
	private ExecutionService executionService;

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
		for (Parameter parameter : parameters) {
			if (parameter.isRelation()) {
				run(processService.findByName(parameter.getValue()));
			}
		}
	}

	private void run(ProcessDefinition processDefinition) throws Exception {
		Execution execution = new Execution(processDefinition, new Date(), ExecutionResult.OK);
		try {
			processorExecutor.execute(processDefinition.getName());
		} catch (Exception e) {
			execution.setExecutionResult(ExecutionResult.KO);
			execution.setExecutionException(new ExecutionException(e.getClass().toString(), e.getMessage(),
					ExceptionUtils.getStackTrace(e), execution, processDefinition));
			throw e;
		} finally {
			executionService.save(execution);
		}
	}
}
