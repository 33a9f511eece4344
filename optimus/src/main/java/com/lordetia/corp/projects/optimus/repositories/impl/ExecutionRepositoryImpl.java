/*
 * Querydsl query for executions whose process definition is in the given collection. Results come
 * newest execution date first, and among equal dates the higher id comes first.
 */
package com.lordetia.corp.projects.optimus.repositories.impl;

import com.lordetia.corp.libs.jpa.core.JpaDefaultRepository;
import com.lordetia.corp.projects.optimus.entities.Execution;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.entities.QExecution;
import com.lordetia.corp.projects.optimus.repositories.ExecutionRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ExecutionRepositoryImpl extends JpaDefaultRepository<Execution, Long> implements ExecutionRepository {

	private static final QExecution execution = QExecution.execution;

	@Override
	public List<Execution> findByProcessDefinitions(Collection<ProcessDefinition> processDefinitions) {
		// An empty collection returns an empty list without running a query; a null collection
		// throws NullPointerException here.
		if (processDefinitions.isEmpty()) {
			return Collections.emptyList();
		}
		return findAll(createQuery().where(execution.processDefinition.in(processDefinitions))
				.orderBy(execution.executionDate.desc(), execution.id.desc()));
	}
}
