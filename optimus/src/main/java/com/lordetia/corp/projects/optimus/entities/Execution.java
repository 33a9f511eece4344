/*
 * JPA entity recording one run of a process definition: when it ran, its result, an optional
 * linked scheduled task and an optional captured exception. The constructors chain so that each
 * one adds a single optional association to the one before it. JPA needs the no-argument
 * constructor to create instances when loading rows.
 */
package com.lordetia.corp.projects.optimus.entities;

import com.lordetia.corp.libs.jpa.core.BaseEntity;
import com.lordetia.corp.projects.optimus.enums.ExecutionResult;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;
import lombok.Setter;

@Entity
public class Execution extends BaseEntity {

	/**
	 * optional = false maps the definition to a required, non-nullable foreign key, so an
	 * execution cannot be stored without one.
	 */
	private @Getter @Setter @ManyToOne(optional = false) ProcessDefinition processDefinition;
	private @Getter @Setter @Temporal(TemporalType.TIMESTAMP) Date executionDate;

	//   a outra ponta do @OneToOne é ExecutionException.execution      
	private @Getter @Setter @OneToOne(cascade = CascadeType.ALL) ExecutionException executionException;
	
	/**
	 * Left null by the three-argument constructor; only the four- and five-argument constructors
	 * set it.
	 */
	private @Getter @Setter @ManyToOne ScheduledTask scheduledTask;
	private @Getter @Setter ExecutionResult executionResult;

	public Execution(ProcessDefinition processDefinition, Date executionDate, ExecutionResult executionResult) {
		this.processDefinition = processDefinition;
		this.executionDate = executionDate;
		this.executionResult = executionResult;
	}

	public Execution(ProcessDefinition processDefinition, Date executionDate, ExecutionResult executionResult, ScheduledTask scheduledTask) {
		this(processDefinition, executionDate, executionResult);
		this.scheduledTask = scheduledTask;
	}

	public Execution(ProcessDefinition process, Date executionDate, ExecutionResult executionResult, ScheduledTask scheduledTask, ExecutionException exception) {
		this(process, executionDate, executionResult, scheduledTask);
		this.executionException = exception;
	}
	
	public Execution() {

	}

}
