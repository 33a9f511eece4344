/*
 * Repository of Optimus groups with only the default operations.
 */
package com.lordetia.corp.projects.optimus.repositories;

import com.lordetia.corp.libs.jpa.core.DefaultRepository;
import com.lordetia.corp.projects.optimus.entities.Group;

public interface GroupRepository extends DefaultRepository<Group, Long> {
}
