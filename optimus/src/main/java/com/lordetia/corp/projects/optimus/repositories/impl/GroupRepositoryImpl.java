/*
 * JPA implementation of the group repository that adds nothing to the inherited default
 * operations.
 */
package com.lordetia.corp.projects.optimus.repositories.impl;

import com.lordetia.corp.libs.jpa.core.JpaDefaultRepository;
import com.lordetia.corp.projects.optimus.entities.Group;
import com.lordetia.corp.projects.optimus.repositories.GroupRepository;

public class GroupRepositoryImpl extends JpaDefaultRepository<Group, Long> implements GroupRepository {
}
