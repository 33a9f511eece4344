/*
 * JPA entity describing a process by a unique name, a bean string, a description, executable and
 * deleted flags, and its parameters. Single-table inheritance keeps any subclasses in this same
 * table.
 */
package com.lordetia.corp.projects.optimus.entities;

import com.lordetia.corp.libs.jpa.core.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.NotBlank;

@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@Entity
@Table(uniqueConstraints = @UniqueConstraint(columnNames = { "name" }))
public class ProcessDefinition extends BaseEntity {

	private @Getter @Setter @NotBlank String name;
	private @Getter @Setter String bean;
	private @Getter @Setter String description;
	private @Getter @Setter boolean executable;
	private @Getter @Setter boolean deleted;
	@Getter @Setter
	private @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "processDefinition") List<Parameter> parameters = new ArrayList<>();


	public ProcessDefinition(String name, String bean, String description, boolean executable) {
		this.name = name;
		this.bean = bean;
		this.description = description;
		this.executable = executable;
	}

	public ProcessDefinition() {

	}
}
