/*
 * Transactional service for process definitions. Saving first ties each parameter to its
 * definition and then stores the definition. Deleting only sets the deleted flag on the stored
 * definition and on the caller's copy. The finds pass straight to the repository.
 */
package com.lordetia.corp.projects.optimus.services;

import com.lordetia.corp.projects.optimus.entities.Parameter;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.repositories.ProcessRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ProcessService {

	@Autowired
	private ProcessRepository processRepository;

	/**
	 * Saves the definition with its parameters, each tied to it.
	 */
	public ProcessDefinition save(ProcessDefinition processDefinition) {
		// A parameter added only to the definition's list has no definition set; each one is tied
		// here before the save.
		for (Parameter parameter : processDefinition.getParameters()) {
			parameter.setProcessDefinition(processDefinition);
		}
		return processRepository.save(processDefinition);
	}

	/**
	 * Marks the definition deleted; its row stays for the executions that name it.
	 */
	public void delete(ProcessDefinition processDefinition) {
		// The stored entity is loaded so that the transaction writes the flag at commit; the
		// caller's copy is flagged too, so it shows the same state.
		ProcessDefinition stored = processRepository.findOne(processDefinition.getId());
		stored.setDeleted(true);
		processDefinition.setDeleted(true);
	}

	public ProcessDefinition findOne(Long id) {
		return processRepository.findOne(id);
	}

	public ProcessDefinition findByName(String name) {
		return processRepository.findByName(name);
	}

	public List<ProcessDefinition> findAll() {
		return processRepository.findAll();
	}

	/**
	 * Unlike findAll, suggest leaves out definitions marked deleted.
	 */
	public List<ProcessDefinition> suggest(String pattern) {
		return processRepository.suggest(pattern);
	}
}
