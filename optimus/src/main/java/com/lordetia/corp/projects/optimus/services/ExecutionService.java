/*
 * Transactional service over executions. It saves them, and it lists those of a group's processes
 * or of one process. Both lists go through the repository's query for several definitions, so both
 * come newest first.
 */
package com.lordetia.corp.projects.optimus.services;

import com.lordetia.corp.projects.optimus.entities.Execution;
import com.lordetia.corp.projects.optimus.entities.Group;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.repositories.ExecutionRepository;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ExecutionService {

	@Autowired
	private ExecutionRepository executionRepository;

	public Execution save(Execution execution) {
		return executionRepository.save(execution);
	}

	/**
	 * The executions of the group's processes, the latest first.
	 */
	public List<Execution> findByGroup(Group group) {
		// A group with no processes gives an empty list, and the repository runs no query for it.
		return executionRepository.findByProcessDefinitions(group.getProcesses());
	}

	public List<Execution> findByProcessDefinition(ProcessDefinition processDefinition) {
		// The single definition goes in a one-element set so that the same query serves it.
		return executionRepository.findByProcessDefinitions(Collections.singleton(processDefinition));
	}
}
