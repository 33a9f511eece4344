/*
 * Saves a user permission through UserPermissionRepository and returns what the repository's save
 * returns; the class-level @Transactional runs each public method in a Spring transaction.
 */
package com.lordetia.corp.projects.optimus.services;

import com.lordetia.corp.projects.optimus.entities.UserPermission;
import com.lordetia.corp.projects.optimus.repositories.UserPermissionRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class UserPermissionService {

	@Autowired
	private UserPermissionRepository userPermissionRepository;

	public UserPermission save(UserPermission userPermission) {
		return userPermissionRepository.save(userPermission);
	}
}
