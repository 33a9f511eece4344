/*
 * Backs a modal window that edits one Execution. openWindow takes a new prototype instance from
 * the Spring context, hands it the execution and the calling cross composer, and opens the popup
 * view with the instance passed under the "composer" argument. The form's process and task lists
 * are filled once, when the instance is created. Submit is validated here and then forwarded, and
 * cancel is forwarded unchanged, so saving and list updates belong to the calling composer.
 */
package com.lordetia.corp.projects.optimus.composers.popups;

import com.lordetia.corp.libs.springzk.spring.ZKCrossComposer;
import com.lordetia.corp.libs.springzk.spring.ZKModelAwareComposer;
import com.lordetia.corp.libs.zkcomponents.components.window.GWindow;
import com.lordetia.corp.projects.optimus.entities.Execution;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.entities.ScheduledTask;
import com.lordetia.corp.projects.optimus.services.ExecutionService;
import com.lordetia.corp.projects.optimus.services.ProcessService;
import com.lordetia.corp.projects.optimus.services.TaskService;

import java.util.HashMap;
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

@Component
@Scope(value = "prototype", proxyMode = ScopedProxyMode.NO)
public class ExecutionPopupComposer extends ZKModelAwareComposer<Window> {

	private static final long serialVersionUID = -8910862036480279542L;

    /**
     * Only openWindow sets it, and both onSubmit and onCancel call it.
     */
    private ZKCrossComposer<Execution> executionComposer;

    @Autowired
    private ExecutionService executionService;

    @Autowired
    private ProcessService processService;

    @Autowired
    private TaskService taskService;

    private ListModelList<Execution> executionModel;
    /**
     * Created with the field so init can fill it before openWindow sets anything.
     */
    private ListModelList<ProcessDefinition> processModel = new ListModelList<>();
    private ListModelList<ScheduledTask> taskModel = new ListModelList<>();


    private Execution execution;
    private ProcessDefinition process;
    private ScheduledTask scheduledTask;
    private Exception exception;

    public static void openWindow(final Execution execution, final ZKCrossComposer<Execution> executionComposer) {
        // Prototype scope gives each popup its own instance, so two open popups don't share an
        // execution or a caller.
        ExecutionPopupComposer executionPopupComposer = SpringUtil.getApplicationContext()
                .getBean(ExecutionPopupComposer.class);
        executionPopupComposer.setExecution(execution);
        executionPopupComposer.setExecutionComposer(executionComposer);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("composer", executionPopupComposer);
        GWindow.doModal("/WEB-INF/views/popups/executionEditPopup.zul", parameters);
    }

    @PostConstruct
    public void init() {
        // Runs when the bean is created, before openWindow sets the execution. Every popup
        // therefore loads all processes and all tasks through the services.
        processModel.addAll(processService.findAll());
        taskModel.addAll(taskService.findAll());
    }


    @Listen("onSubmit = #executionEditWindow")
    public void onSubmit(final Execution execution, final DataBinder dataBinder) {
        // The execution and binder are checked here before the caller's onSubmit sees them.
        // onCancel has no such check.
        validate(execution, dataBinder);
        executionComposer.onSubmit(execution, dataBinder);
    }

    @Listen("onCancel = #executionEditWindow")
    public void onCancel(final Execution execution) {
        // Undoing edits is left to the caller, which gets the execution as it stands.
        executionComposer.onCancel(execution);
    }

    private void setExecutionComposer(final ZKCrossComposer<Execution> executionComposer) {
        this.executionComposer = executionComposer;
    }

    public ListModelList<Execution> getExecutionModel() {
        return executionModel;
    }

    public ListModelList<ProcessDefinition> getProcessModel() {
        return processModel;
    }

    public ListModelList<ScheduledTask> getTaskModel() {
        return taskModel;
    }

    public Execution getExecution() {
        return execution;
    }

    private void setExecution(Execution execution) {
        this.execution = execution;
    }

    public ProcessDefinition getProcess() {
        return process;
    }

    private void setProcess(ProcessDefinition process) {
        this.process = process;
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
