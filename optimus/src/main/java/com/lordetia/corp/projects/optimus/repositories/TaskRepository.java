/*
 * Repository of scheduled tasks with only the default operations, used by the task and populator
 * services.
 */
package com.lordetia.corp.projects.optimus.repositories;

import com.lordetia.corp.libs.jpa.core.DefaultRepository;
import com.lordetia.corp.projects.optimus.entities.ScheduledTask;

public interface TaskRepository extends DefaultRepository<ScheduledTask, Long> {
}
