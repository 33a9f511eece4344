/*
 * JPA entity holding a captured exception's type name, message and stack trace as plain strings.
 * It is linked one-to-one to its execution and many-to-one to a process definition.
 */
package com.lordetia.corp.projects.optimus.entities;

import com.lordetia.corp.libs.jpa.core.BaseEntity;

import java.beans.ConstructorProperties;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import lombok.Getter;
import lombok.Setter;

@Entity
public class ExecutionException extends BaseEntity {
	
	@Getter @Setter 	private String type;
	@Getter @Setter 	private String message;
	@Getter @Setter 	private String stackTrace;
	@OneToOne	@Getter @Setter private Execution execution;
	@ManyToOne	@Getter @Setter private ProcessDefinition processDefinition;
	
	public ExecutionException(){
	}

	@ConstructorProperties({"type", "message", "stackTrace", "execution", "processDefinition"})
	public ExecutionException(String type, String message, String stackTrace, Execution execution, ProcessDefinition processDefinition) {
		this.type = type;
		this.message = message;
		this.stackTrace = stackTrace;
		this.execution = execution;
		this.processDefinition = processDefinition;
	}

}
