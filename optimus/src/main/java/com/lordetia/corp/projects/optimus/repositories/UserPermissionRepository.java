/*
 * Repository of user permissions with only the default operations, which are inherited from
 * DefaultRepository.
 */
package com.lordetia.corp.projects.optimus.repositories;

import com.lordetia.corp.libs.jpa.core.DefaultRepository;
import com.lordetia.corp.projects.optimus.entities.UserPermission;

public interface UserPermissionRepository extends DefaultRepository<UserPermission, Long> {
}
