/*
 * Repository of executions that adds a lookup by several process definitions at once, which the
 * execution service uses for a group or for a single process.
 */
package com.lordetia.corp.projects.optimus.repositories;

import com.lordetia.corp.libs.jpa.core.DefaultRepository;
import com.lordetia.corp.projects.optimus.entities.Execution;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;

import java.util.Collection;
import java.util.List;

public interface ExecutionRepository extends DefaultRepository<Execution, Long> {

	/**
	 * The executions of these definitions, the latest first.
	 */
	List<Execution> findByProcessDefinitions(Collection<ProcessDefinition> processDefinitions);
}
