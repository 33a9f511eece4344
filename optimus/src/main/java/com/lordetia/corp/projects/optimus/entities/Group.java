/*
 * JPA entity for a named group with an optional parent group, a menu flag, a set of process
 * definitions, a list of user permissions and a deleted flag.
 */
package com.lordetia.corp.projects.optimus.entities;

import com.lordetia.corp.libs.jpa.core.BaseEntity;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "GROUP_")
public class Group extends BaseEntity {

	private @Getter @Setter String name;
	private @Getter @Setter String description;
	private @Getter @Setter boolean menu;
	private @Getter @Setter @ManyToOne Group parent;

	/**
	 * Loaded eagerly along with the group. There is no cascade, so each definition in the set must
	 * already be persisted before the group is saved.
	 */
	private @Getter @Setter @ManyToMany(fetch = FetchType.EAGER) Set<ProcessDefinition> processes = new HashSet<>();

	/**
	 * Cascade ALL saves, merges and removes permissions together with the group.
	 */
	private @Getter @Setter @ManyToMany(cascade = CascadeType.ALL) List<UserPermission> permissions = new LinkedList<>();

	private @Getter @Setter boolean deleted = false;

	public Group(String name) {
		this.name = name;
	}

	public Group(String name, String description, boolean menu, Group parent) {
		this(name);
		this.description = description;
		this.menu = menu;
		this.parent = parent;
	}

	public Group() {

	}

}
