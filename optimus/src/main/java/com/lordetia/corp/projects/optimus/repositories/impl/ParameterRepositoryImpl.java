/*
 * JPA implementation of the parameter repository that adds nothing to the inherited default
 * operations.
 */
package com.lordetia.corp.projects.optimus.repositories.impl;

import com.lordetia.corp.libs.jpa.core.JpaDefaultRepository;
import com.lordetia.corp.projects.optimus.entities.Parameter;
import com.lordetia.corp.projects.optimus.repositories.ParameterRepository;

public class ParameterRepositoryImpl extends JpaDefaultRepository<Parameter, Long> implements ParameterRepository {
}
