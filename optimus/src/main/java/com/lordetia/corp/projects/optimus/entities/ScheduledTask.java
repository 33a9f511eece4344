/*
 * JPA entity for a named schedule. It holds a cron expression with a CronExpression constraint,
 * the timestamps of its last and next runs, a repeat interval and the process definitions it
 * covers. The two-argument constructor sets only the name and cron expression, so run times start
 * null and repeatInterval starts at zero.
 */
package com.lordetia.corp.projects.optimus.entities;

import com.lordetia.corp.libs.jpa.core.BaseEntity;
import com.lordetia.corp.libs.util.validation.constraints.CronExpression;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;
import lombok.Setter;

@Entity
public class ScheduledTask extends BaseEntity {

	private @Getter @Setter String name;
	private @Getter @Setter @CronExpression String cronExpression;
	private @Getter @Setter @Temporal(TemporalType.TIMESTAMP) Date lastExecution;
	private @Getter @Setter @Temporal(TemporalType.TIMESTAMP) Date nextExecution;
	/**
	 * Primitive long, so an unset interval is stored as zero rather than null.
	 */
	private @Getter @Setter long repeatInterval;
	/**
	 * Eager, and cascaded but for removal: removing a task leaves its linked definitions, which
	 * other tasks may still share.
	 */
	private @Getter @Setter @ManyToMany(fetch = FetchType.EAGER, cascade = { CascadeType.PERSIST, CascadeType.MERGE,
			CascadeType.REFRESH, CascadeType.DETACH }) List<ProcessDefinition> processDefinitions =
			new LinkedList<>();

	public ScheduledTask(String name, String cronExpression) {
		this.name = name;
		this.cronExpression = cronExpression;
	}

	public ScheduledTask() {

	}

}
