/*
 * Repository of process parameters with only the default operations; ParameterService deletes them
 * by id.
 */
package com.lordetia.corp.projects.optimus.repositories;

import com.lordetia.corp.libs.jpa.core.DefaultRepository;
import com.lordetia.corp.projects.optimus.entities.Parameter;

public interface ParameterRepository extends DefaultRepository<Parameter, Long> {
}
