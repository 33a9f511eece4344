/*
 * Seeds an empty database with sample data. isPopulated reports whether any group is stored, and
 * populate makes no such check itself. populate saves the root first so that the two child groups
 * can point to it. It saves each process definition through ProcessService so that its parameters
 * point back to it, and it adds the definitions to their groups. Then it saves the groups and
 * stores a task on the nightly process through TaskService, which also schedules it.
 */
package com.lordetia.corp.projects.optimus.services;

import com.lordetia.corp.projects.optimus.entities.Group;
import com.lordetia.corp.projects.optimus.entities.Parameter;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.entities.ScheduledTask;
import com.lordetia.corp.projects.optimus.repositories.GroupRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Fills an empty database: the root group, two menu groups, a mail process, a process that runs
 * it, and a nightly task.
 */
@Service
@Transactional
public class PopulatorService {

	@Autowired
	private GroupRepository groupRepository;

	@Autowired
	private ProcessService processService;

	@Autowired
	private GroupService groupService;

	@Autowired
	private TaskService taskService;

	public boolean isPopulated() {
		return groupRepository.count() > 0;
	}

	public void populate() {
		// Saved at once, so the child groups below refer to a stored parent.
		Group root = groupService.save(new Group("Optimus", "All the processes", false, null));
		Group notices = new Group("Notices", "Mails sent by the processes", true, root);
		Group chains = new Group("Chains", "Processes that run other processes", true, root);

		ProcessDefinition mail = new ProcessDefinition("dailyReport", "mailProcessor", "Daily report mail", true);
		mail.getParameters().add(new Parameter("to", "ops@example.org", false));
		mail.getParameters().add(new Parameter("subject", "Daily report", false));
		mail.getParameters().add(new Parameter("text", "Everything ran.", false));
		// The saved instance replaces mail, so the groups and the nightly parameter use the stored
		// definition.
		mail = processService.save(mail);
		notices.getProcesses().add(mail);

		ProcessDefinition nightly = new ProcessDefinition("nightly", "relationProcessor", "Nightly chain", true);
		// The nightly process names the mail process by its name in its process parameter.
		nightly.getParameters().add(new Parameter("process", mail.getName(), true));
		nightly = processService.save(nightly);
		chains.getProcesses().add(nightly);
		// the process form offers the processes of the relation's own group
		chains.getProcesses().add(mail);

		// The groups are saved after their processes were added, so the links are stored with
		// them.
		groupService.save(notices);
		groupService.save(chains);

		// A six-field Spring cron with seconds first: second 0, minute 0, hour 2, every day, so it
		// runs at 02:00:00.
		ScheduledTask task = new ScheduledTask("Nightly chain", "0 0 2 * * *");
		task.getProcessDefinitions().add(nightly);
		// Saved through TaskService, so the task is also scheduled at once.
		taskService.save(task);
	}
}
