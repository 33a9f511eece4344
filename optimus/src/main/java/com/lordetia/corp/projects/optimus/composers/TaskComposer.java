/*
 * Drives the scheduled task list through a lazily paged model whose find, save and delete go to
 * TaskService. New and edited tasks open in a popup, which gets this composer as its cross
 * composer. On submit the task is validated, added to or replaced in the list, then saved. On
 * cancel a stored task is reloaded, which drops unsaved edits.
 */
package com.lordetia.corp.projects.optimus.composers;

import com.lordetia.corp.libs.common.domain.Direction;
import com.lordetia.corp.libs.common.domain.Filter;
import com.lordetia.corp.libs.common.domain.Order;
import com.lordetia.corp.libs.common.domain.Page;
import com.lordetia.corp.libs.common.domain.Pageable;
import com.lordetia.corp.libs.springzk.scope.DesktopScoped;
import com.lordetia.corp.libs.springzk.spring.Reload;
import com.lordetia.corp.libs.springzk.spring.ZKCrossComposer;
import com.lordetia.corp.libs.springzk.spring.ZKModelAwareComposer;
import com.lordetia.corp.libs.zkcomponents.components.mesh.model.AbstractLazyModel;
import com.lordetia.corp.projects.optimus.composers.popups.TaskPopupComposer;
import com.lordetia.corp.projects.optimus.entities.ScheduledTask;
import com.lordetia.corp.projects.optimus.services.ProcessService;
import com.lordetia.corp.projects.optimus.services.TaskService;

import java.util.Collection;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zkplus.databind.DataBinder;

@DesktopScoped
public class TaskComposer extends ZKModelAwareComposer<Component> implements ZKCrossComposer<ScheduledTask> {

	private static final long serialVersionUID = -3420950531693125125L;

    @Autowired
    private TaskService taskService;

    @Autowired
    private ProcessService processService;

    /**
     * Created in init and replaced on each reload, so the view should read it through getModel.
     */
    private TaskModelList model;

    private class TaskModelList extends AbstractLazyModel<ScheduledTask> {

        private static final long serialVersionUID = -4967914081693002624L;

        protected TaskModelList() {
            // Pages hold 10 rows, sorted by name and then by id, so rows with equal names keep a
            // stable order.
            super(10, new Order[]{new Order(Direction.ASC, "name"), new Order(Direction.ASC, "id")});
        }

        protected Page<ScheduledTask> find(Collection<Filter> filters, Pageable pageable) {
            return taskService.find(filters, pageable);
        }

        @Override
        protected ScheduledTask save(ScheduledTask entity) {
            return taskService.save(entity);
        }

        @Override
        protected void delete(ScheduledTask entity) {
            taskService.delete(entity);
        }
    }

    @Reload
    @PostConstruct
    public void init() {
        // Runs at creation and again on reload, building a fresh model and loading it.
        model = new TaskModelList();
        model.load();
    }

    @Listen("onFilter = #taskListBox")
    public void onFilter(Filter filter) {
        model.filter(filter);
    }

    @Override
    @Listen("onSubmit = #taskListBox")
    public void onSubmit(ScheduledTask task, DataBinder dataBinder) {
        validate(task, dataBinder);
        // The list row is updated before the service save, so the list shows the task even before
        // it is stored.
        model.addOrReplace(task);
        taskService.save(task);
    }

    @Listen("onEdit = #taskListBox")
    public void onEditTask(ScheduledTask task) {
        // Passes this composer as the popup's cross composer, so the popup's submit and cancel can
        // reach onSubmit and onCancel here.
        TaskPopupComposer.openWindow(task, this);
    }

    @Listen("onDelete = #taskListBox")
    public void onDelete(ScheduledTask task) {
        model.remove(task);
    }

    @Listen("onClick = #NewTaskButton")
    public void onNewTask() {
        // A blank task goes through the same popup as an edit. It has no id, so cancelling it
        // leaves the list unchanged.
        onEditTask(new ScheduledTask());
    }

    @Override
    @Listen("onCancel = #taskListBox")
    public void onCancel(ScheduledTask task) {
        // A task without an id was never stored, so there is nothing to reload. Otherwise the
        // stored copy replaces the edited one in the list.
        if (task.getId() != null) {
            refresh(task, taskService.get(task.getId()));
        }
    }

    @Override
    public void refresh(ScheduledTask oldTask, ScheduledTask newTask) {
        model.replace(oldTask, newTask);
    }

    public TaskModelList getModel() {
        return model;
    }
}
