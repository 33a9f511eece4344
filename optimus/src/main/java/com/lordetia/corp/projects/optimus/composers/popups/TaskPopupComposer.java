/*
 * Backs the modal dialog that edits a scheduled task, and it is opened the same way as the process
 * popup. A new prototype instance from the Spring context gets the task and the calling composer,
 * then the task edit view opens with that instance passed as "composer". On creation it loads all
 * tasks into a list model and builds an autocomplete model that suggests process definitions
 * through the process service. Submit calls validate and then forwards the task and binder to the
 * calling composer, while cancel is forwarded directly.
 */
package com.lordetia.corp.projects.optimus.composers.popups;

import com.lordetia.corp.libs.springzk.spring.ValidationException;
import com.lordetia.corp.libs.springzk.spring.ZKCrossComposer;
import com.lordetia.corp.libs.springzk.spring.ZKModelAwareComposer;
import com.lordetia.corp.libs.zkcomponents.components.autocomplete.model.AbstractAutocompleteModel;
import com.lordetia.corp.libs.zkcomponents.components.window.GWindow;
import com.lordetia.corp.projects.optimus.entities.Execution;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.entities.ScheduledTask;
import com.lordetia.corp.projects.optimus.services.ProcessService;
import com.lordetia.corp.projects.optimus.services.TaskService;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.zkoss.spring.SpringUtil;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zkplus.databind.DataBinder;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

/**
 * Controller para la edición de tareas
 */
@Component
@Scope(value = "prototype", proxyMode = ScopedProxyMode.NO)
public class TaskPopupComposer extends ZKModelAwareComposer<Window> {

	private static final long serialVersionUID = -8910862036480279542L;

	/**
	 * Both setters run before doModal so the view's handlers find the task and the calling
	 * composer already set.
	 */
	public static void openWindow(ScheduledTask task, ZKCrossComposer<ScheduledTask> taskComposer) {
		TaskPopupComposer taskPopupComposer = SpringUtil.getApplicationContext()
				.getBean(TaskPopupComposer.class);
		taskPopupComposer.setScheduledTask(task);
		taskPopupComposer.setTaskComposer(taskComposer);
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("composer", taskPopupComposer);
		GWindow.doModal("/WEB-INF/views/popups/taskEditPopup.zul", parameters);
	}

	/**
	 * Modelo de autocompletado de ProcessDefinition para tarea
	 */
	public class ProcessModel extends AbstractAutocompleteModel<ProcessDefinition> {

		private static final long serialVersionUID = -3904829875795930214L;
		/**
		 * This is passed in through the constructor rather than injected into the inner class.
		 */
		private ProcessService processService;

		/**
		 * Suggestions come straight from the service for the text the user has typed.
		 */
		public List<ProcessDefinition> suggest(String pattern) {
			return processService.suggest(pattern);
		}

		/**
		 * Returns null, so typed text is never turned into a new ProcessDefinition.
		 */
		@Override
		public ProcessDefinition createInstance(String name) {
			// sin get by name es complicado.
			return null;
		}

		/**
		 * Accepts every object and throws nothing.
		 */
		@Override
		public void validate(ProcessDefinition object) throws ValidationException {

		}

		/**
		 * The annotation names the single argument "processService" for tools that map properties
		 * onto constructor arguments.
		 */
		@ConstructorProperties({ "processService" })
		public ProcessModel(ProcessService processService) {
			this.processService = processService;
		}
	}

	private ZKCrossComposer<ScheduledTask> taskComposer;

	@Autowired
	private TaskService taskService;

	@Autowired
	private ProcessService processService;

	// TODO: Hacer clase generica TaskModel
	private ListModelList<ScheduledTask> taskModel = new ListModelList<>();

	private ProcessModel processModel;

	private Execution execution;
	private ProcessDefinition processDefinition;
	private ScheduledTask scheduledTask;
	private Exception exception;

	/**
	 * Runs after injection, inside getBean in openWindow, so each popup loads the full task list
	 * afresh.
	 */
	@PostConstruct
	public void init() {
		// TODO: hacer lazy loading
		taskModel.addAll(taskService.findAll());
		// Built here rather than where the field is declared, because processService is only
		// injected after construction and would still be null in a field initializer.
		processModel = new ProcessModel(processService);
	}

	@Listen("onSubmit = #taskEditWindow")
	public void onSubmit(ScheduledTask task, DataBinder dataBinder) {
		// Validation runs before the calling composer receives the task.
		validate(task, dataBinder);
		taskComposer.onSubmit(task, dataBinder);
	}

	@Listen("onCancel = #taskEditWindow")
	public void onCancel(ScheduledTask task) {
		taskComposer.onCancel(task);
	}

	private void setTaskComposer(ZKCrossComposer<ScheduledTask> taskComposer) {
		this.taskComposer = taskComposer;
	}

	public ListModelList<ScheduledTask> getTaskModel() {
		return taskModel;
	}

	public ProcessModel getProcessModel() {
		return processModel;
	}

	public Execution getExecution() {
		return execution;
	}

	private void setExecution(Execution execution) {
		this.execution = execution;
	}

	public ProcessDefinition getProcessDefinition() {
		return processDefinition;
	}

	private void setProcessDefinition(ProcessDefinition processDefinition) {
		this.processDefinition = processDefinition;
	}

	public ScheduledTask getScheduledTask() {
		return scheduledTask;
	}

	private void setScheduledTask(ScheduledTask scheduledTask) {
		this.scheduledTask = scheduledTask;
	}

	public Exception getException() {
		return exception;
	}
}
