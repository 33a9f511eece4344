package com.lordetia.corp.projects.optimus.services.processor;

import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.services.ProcessService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

	/**
	 * The bean names of the processors, in order.
	 */
	public List<String> getProcessors() {
		List<String> names = new ArrayList<>(applicationContext.getBeansOfType(Processor.class).keySet());
		Collections.sort(names);
		return names;
	}

	public Processor getProcessor(String name) {
		return applicationContext.getBean(name, Processor.class);
	}

	/**
	 * Runs the definition of that name with its parameters, through the processor its bean names.
	 */
	public void execute(String processDefinitionName) throws Exception {
		ProcessDefinition processDefinition = processService.findByName(processDefinitionName);
		if (processDefinition == null) {
			throw new IllegalArgumentException("No process definition named " + processDefinitionName);
		}
		getProcessor(processDefinition.getBean()).process(processDefinition.getParameters());
	}
}
