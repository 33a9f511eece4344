/*
 * Transactional service that removes stored process parameters by their id.
 */
package com.lordetia.corp.projects.optimus.services;

import com.lordetia.corp.projects.optimus.entities.Parameter;
import com.lordetia.corp.projects.optimus.repositories.ParameterRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ParameterService {

	@Autowired
	private ParameterRepository parameterRepository;

	/**
	 * Deletes a stored parameter; one never saved has nothing to delete.
	 */
	public void delete(Parameter parameter) {
		// Only a parameter with an id has a stored row; one built but never saved is left alone.
		if (parameter.getId() != null) {
			parameterRepository.delete(parameter.getId());
		}
	}
}
