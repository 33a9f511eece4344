package com.lordetia.corp.projects.optimus.repositories;

import com.lordetia.corp.libs.jpa.core.DefaultRepository;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;

import java.util.List;

public interface ProcessRepository extends DefaultRepository<ProcessDefinition, Long> {

	/**
	 * This matches by equality and, unlike suggest, does not skip deleted definitions.
	 */
	ProcessDefinition findByName(String name);

	/**
	 * The definitions not deleted whose name or description holds the pattern, in any case.
	 */
	List<ProcessDefinition> suggest(String pattern);
}
