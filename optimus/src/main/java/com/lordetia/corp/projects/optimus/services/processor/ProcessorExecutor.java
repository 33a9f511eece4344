package com.lordetia.corp.projects.optimus.services.processor;

import com.lordetia.corp.projects.optimus.entities.Execution;
import com.lordetia.corp.projects.optimus.entities.ExecutionException;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.entities.ScheduledTask;
import com.lordetia.corp.projects.optimus.enums.ExecutionResult;
import com.lordetia.corp.projects.optimus.services.ExecutionService;
import com.lordetia.corp.projects.optimus.services.ProcessService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * Finds the processors among the beans and runs process definitions through them.
 */
@Service
public class ProcessorExecutor {

	@Autowired
	private ApplicationContext applicationContext;

	@Autowired
	private ProcessService processService;

	@Autowired
	private ExecutionService executionService;

	/**
	 * The bean names of the processors, in order.
	 */
	public List<String> getProcessors() {
		// Sorted, so callers get the same order every time: mailProcessor before
		// relationProcessor.
		List<String> names = new ArrayList<>(applicationContext.getBeansOfType(Processor.class).keySet());
		Collections.sort(names);
		return names;
	}

	public Processor getProcessor(String name) {
		// A name of no bean, or of a bean that is no Processor, throws from Spring's lookup.
		return applicationContext.getBean(name, Processor.class);
	}

	/**
	 * Runs the definition of that name with its parameters, through the processor its bean names.
	 */
	public void execute(String processDefinitionName) throws Exception {
		// Loaded again by name, so the stored parameters run, not those of a caller's copy.
		ProcessDefinition processDefinition = processService.findByName(processDefinitionName);
		if (processDefinition == null) {
			throw new IllegalArgumentException("No process definition named " + processDefinitionName);
		}
		getProcessor(processDefinition.getBean()).process(processDefinition.getParameters());
	}

	/**
	 * Runs the definition and saves its execution, of that task or of none: OK, or KO with the
	 * exception's class, message and stack trace. Gives the exception, or null when it ran.
	 */
	public Exception executeAndRecord(ProcessDefinition processDefinition, ScheduledTask task) {
		// Starts as OK with the start time; only a thrown exception turns it into KO.
		Execution execution = new Execution(processDefinition, new Date(), ExecutionResult.OK, task);
		Exception failure = null;
		try {
			execute(processDefinition.getName());
		} catch (Exception e) {
			failure = e;
			execution.setExecutionResult(ExecutionResult.KO);
			// getClass().toString() keeps the "class " prefix, as in "class
			// java.lang.IllegalStateException".
			execution.setExecutionException(new ExecutionException(e.getClass().toString(), e.getMessage(),
					ExceptionUtils.getStackTrace(e), execution, processDefinition));
		}
		// Saved in both cases; the exception is returned, not thrown, so a task goes on with its
		// next process.
		executionService.save(execution);
		return failure;
	}
}
