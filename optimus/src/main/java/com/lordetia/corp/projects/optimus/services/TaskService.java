package com.lordetia.corp.projects.optimus.services;

import com.lordetia.corp.libs.common.domain.Filter;
import com.lordetia.corp.libs.common.domain.Page;
import com.lordetia.corp.libs.common.domain.Pageable;
import com.lordetia.corp.projects.optimus.entities.Execution;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.entities.ScheduledTask;
import com.lordetia.corp.projects.optimus.repositories.ExecutionRepository;
import com.lordetia.corp.projects.optimus.repositories.ProcessRepository;
import com.lordetia.corp.projects.optimus.repositories.TaskRepository;
import com.lordetia.corp.projects.optimus.services.processor.ProcessorExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronSequenceGenerator;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The scheduled tasks, each run on its cron from the start and again whenever it is saved.
 */
@Service
@Transactional
public class TaskService {

	@Autowired
	private TaskRepository taskRepository;

	@Autowired
	private ProcessRepository processRepository;

	@Autowired
	private ExecutionRepository executionRepository;

	@Autowired
	private ProcessorExecutor processorExecutor;

	@Autowired
	private ApplicationContext applicationContext;

	/**
	 * A scheduler of this service's own; it must be initialized before the first task is
	 * scheduled, and it stops with the service.
	 */
	private final ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();

	/**
	 * At most one future per task id, so saving a task again replaces its schedule instead of
	 * adding one.
	 */
	private final Map<Long, ScheduledFuture<?>> scheduled = new ConcurrentHashMap<>();

	@PostConstruct
	public void scheduleAll() {
		// Must come before any schedule call, which needs the pool.
		scheduler.initialize();
		for (ScheduledTask task : taskRepository.findAll()) {
			schedule(task);
		}
	}

	@PreDestroy
	public void stopScheduling() {
		scheduler.shutdown();
	}

	public Page<ScheduledTask> find(Collection<Filter> filters, Pageable pageable) {
		return taskRepository.find(filters, pageable);
	}

	public ScheduledTask save(ScheduledTask task) {
		// The processes were chosen in other requests: the stored ones take their place, so that
		// the cascade does not insert them again.
		List<ProcessDefinition> processes = new ArrayList<>();
		// The stored instances replace the chosen ones in the same order.
		for (ProcessDefinition process : task.getProcessDefinitions()) {
			processes.add(processRepository.findOne(process.getId()));
		}
		task.getProcessDefinitions().clear();
		task.getProcessDefinitions().addAll(processes);
		ScheduledTask saved = taskRepository.save(task);
		// Scheduled only after the save, since the schedule is keyed by the id that the save gives
		// a new task.
		schedule(saved);
		return saved;
	}

	/**
	 * The executions that the task started are kept, without it, and so are its processes, which
	 * the cascade would otherwise remove with it.
	 */
	public void delete(ScheduledTask task) {
		// Unlinked first, so the executions stay once the task row is gone.
		for (Execution execution : executionRepository.findAll(
				Collections.singletonList(new Filter("scheduledTask", task, Filter.Condition.EQUALS)))) {
			execution.setScheduledTask(null);
		}
		ScheduledTask stored = taskRepository.findOne(task.getId());
		stored.getProcessDefinitions().clear();
		taskRepository.delete(stored);
		// Cancelled last, without interrupting a run that is under way.
		cancel(task.getId());
	}

	public ScheduledTask get(Long id) {
		return taskRepository.findOne(id);
	}

	public List<ScheduledTask> findAll() {
		return taskRepository.findAll();
	}

	/**
	 * One run of the task: each of its processes is executed and recorded with the task, as OK or as
	 * KO with its exception; the task keeps when it ran and when it runs next.
	 */
	public void run(Long taskId) {
		ScheduledTask task = taskRepository.findOne(taskId);
		// Taken before the processes run, so lastExecution is the start time and the next time
		// counts from it: with 0 0 2 * * * and a start at 02:00:00.300, the next run is 02:00:00
		// the day after.
		Date now = new Date();
		// One after another; a failing process is recorded as KO and the rest still run.
		for (ProcessDefinition processDefinition : task.getProcessDefinitions()) {
			processorExecutor.executeAndRecord(processDefinition, task);
		}
		task.setLastExecution(now);
		task.setNextExecution(new CronSequenceGenerator(task.getCronExpression()).next(now));
	}

	private void schedule(ScheduledTask task) {
		// The task's old schedule goes before the new one is set.
		cancel(task.getId());
		// Only the id is captured, so each run loads the task afresh in its own transaction.
		final Long taskId = task.getId();
		scheduled.put(taskId, scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				// through the service's proxy, so that the run has its transaction
				applicationContext.getBean(TaskService.class).run(taskId);
			}
		}, new CronTrigger(task.getCronExpression())));
	}

	private void cancel(Long taskId) {
		ScheduledFuture<?> future = scheduled.remove(taskId);
		if (future != null) {
			// false: a run under way is not interrupted.
			future.cancel(false);
		}
	}
}
