package com.lordetia.corp.projects.optimus.services;

import com.lordetia.corp.libs.common.domain.Filter;
import com.lordetia.corp.libs.common.domain.Page;
import com.lordetia.corp.libs.common.domain.Pageable;
import com.lordetia.corp.projects.optimus.entities.ScheduledTask;
import com.lordetia.corp.projects.optimus.repositories.TaskRepository;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TaskService {

	@Autowired
	private TaskRepository taskRepository;

	public Page<ScheduledTask> find(Collection<Filter> filters, Pageable pageable) {
		return taskRepository.find(filters, pageable);
	}

	public ScheduledTask save(ScheduledTask task) {
		return taskRepository.save(task);
	}

	public void delete(ScheduledTask task) {
		taskRepository.delete(task.getId());
	}

	public ScheduledTask get(Long id) {
		return taskRepository.findOne(id);
	}

	public List<ScheduledTask> findAll() {
		return taskRepository.findAll();
	}
}
