/*
 * JPA implementation of the task repository that adds nothing to the inherited default operations.
 */
package com.lordetia.corp.projects.optimus.repositories.impl;

import com.lordetia.corp.libs.jpa.core.JpaDefaultRepository;
import com.lordetia.corp.projects.optimus.entities.ScheduledTask;
import com.lordetia.corp.projects.optimus.repositories.TaskRepository;

public class TaskRepositoryImpl extends JpaDefaultRepository<ScheduledTask, Long> implements TaskRepository {
}
