/*
 * JPA implementation of the user permission repository that adds nothing to the inherited default
 * operations.
 */
package com.lordetia.corp.projects.optimus.repositories.impl;

import com.lordetia.corp.libs.jpa.core.JpaDefaultRepository;
import com.lordetia.corp.projects.optimus.entities.UserPermission;
import com.lordetia.corp.projects.optimus.repositories.UserPermissionRepository;

public class UserPermissionRepositoryImpl extends JpaDefaultRepository<UserPermission, Long> implements UserPermissionRepository {
}
