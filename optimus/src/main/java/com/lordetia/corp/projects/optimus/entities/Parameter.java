/*
 * JPA entity for one non-blank key/value pair owned by a process definition, plus a relation flag.
 */
package com.lordetia.corp.projects.optimus.entities;

import com.lordetia.corp.libs.jpa.core.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.NotBlank;

@Entity
public class Parameter extends BaseEntity {

	private @Getter @Setter @ManyToOne(optional = false) ProcessDefinition processDefinition;
	private @Getter @Setter @NotBlank String key;
	private @Getter @Setter @NotBlank String value;
	private @Getter @Setter boolean relation;

	/**
	 * Leaves processDefinition unset; it must be assigned before persisting, because the
	 * association is not optional.
	 */
	public Parameter(String key, String value, boolean relation) {
		this.key = key;
		this.value = value;
		this.relation = relation;
	}

	public Parameter() {

	}

}
