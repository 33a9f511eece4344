/*
 * Querydsl queries for process definitions: one definition by exact name, and suggestions among
 * those not marked deleted whose name or description contains the pattern in any case, sorted by
 * name.
 */
package com.lordetia.corp.projects.optimus.repositories.impl;

import com.lordetia.corp.libs.jpa.core.JpaDefaultRepository;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.entities.QProcessDefinition;
import com.lordetia.corp.projects.optimus.repositories.ProcessRepository;

import java.util.List;

public class ProcessRepositoryImpl extends JpaDefaultRepository<ProcessDefinition, Long> implements ProcessRepository {

	private static final QProcessDefinition process = QProcessDefinition.processDefinition;

	@Override
	public ProcessDefinition findByName(String name) {
		return findOne(createQuery().where(process.name.eq(name)));
	}

	@Override
	public List<ProcessDefinition> suggest(String pattern) {
		// For example, the pattern rep matches dailyReport by its name and again by its
		// description, Daily report mail, unless it is marked deleted.
		return findAll(createQuery()
				.where(process.deleted.isFalse(), process.name.containsIgnoreCase(pattern).or(process.description.containsIgnoreCase(pattern)))
				.orderBy(process.name.asc()));
	}
}
