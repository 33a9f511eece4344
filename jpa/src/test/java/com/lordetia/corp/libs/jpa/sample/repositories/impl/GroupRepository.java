/*
 * Plain Spring Data repository that the tests use to store the sample groups.
 */
package com.lordetia.corp.libs.jpa.sample.repositories.impl;

import com.lordetia.corp.libs.jpa.sample.Group;

import org.springframework.data.jpa.repository.JpaRepository;

public interface GroupRepository extends JpaRepository<Group, Long> {
}
