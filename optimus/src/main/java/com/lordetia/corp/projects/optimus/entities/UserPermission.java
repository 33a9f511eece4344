/*
 * Entity for a named, described permission with a generated id; JPA uses the no-argument
 * constructor to load rows.
 */
package com.lordetia.corp.projects.optimus.entities;

import com.lordetia.corp.libs.jpa.core.BaseEntity;

import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;

/**
 * A permission that a group grants.
 */
@Entity
public class UserPermission extends BaseEntity {

	private @Getter @Setter String name;
	private @Getter @Setter String description;

	public UserPermission(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public UserPermission() {

	}

}
