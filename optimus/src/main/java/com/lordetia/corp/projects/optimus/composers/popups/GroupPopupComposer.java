/*
 * Backs a modal window that edits one Group with its permissions and processes. openWindow gets a
 * fresh prototype instance and sets the group, which copies its permissions and processes into the
 * list models. It then opens the popup with the instance passed under the "composer" argument.
 * Adds and deletes change the group's own collections and the matching models together, so the
 * group carries the edits when submit passes it back to the calling composer. Submit and cancel
 * are forwarded without further work here.
 */
package com.lordetia.corp.projects.optimus.composers.popups;

import com.lordetia.corp.libs.springzk.spring.ZKCrossComposer;
import com.lordetia.corp.libs.springzk.spring.ZKModelAwareComposer;
import com.lordetia.corp.libs.zkcomponents.components.window.GWindow;
import com.lordetia.corp.projects.optimus.entities.Group;
import com.lordetia.corp.projects.optimus.entities.Parameter;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.entities.UserPermission;
import com.lordetia.corp.projects.optimus.services.GroupService;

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

/**
 * Manages group details.
 *
 */
@Component
@Scope(value = "prototype", proxyMode = ScopedProxyMode.NO)
public class GroupPopupComposer extends ZKModelAwareComposer<Window> {

    private static final long serialVersionUID = -8910862036480279542L;
    /**
     * Receives submit and cancel. Only openWindow sets it.
     */
    private ZKCrossComposer<Group> groupComposer;
    @Autowired
    private GroupService groupService;
    private ListModelList<ProcessDefinition> processModel;
    private ListModelList<UserPermission> permissionModel;
    private Group group;
    private ProcessDefinition process;
    private ListModelList<Parameter> parameterModel;

    /**
     * Open a popup for the Form group from the composer that share the
     * ZKCrossComposer interface.
     *
     * @param entity
     * @param entityComposer
     */
    public static void openWindow(final Group entity, final ZKCrossComposer<Group> entityComposer) {
        // getBean returns the instance after its @PostConstruct init has run, so the models exist
        // when setGroup fills them. setGroup runs before the modal view is opened, so getGroup is
        // ready when the view reads it.
        GroupPopupComposer groupPopupComposer = SpringUtil.getApplicationContext().getBean(GroupPopupComposer.class);
        groupPopupComposer.setGroup(entity);
        groupPopupComposer.setGroupComposer(entityComposer);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("composer", groupPopupComposer);
        GWindow.doModal("/WEB-INF/views/popups/groupEditPopup.zul", parameters);
    }

    /**
     * The models start empty; setGroup fills them from the group.
     */
    @PostConstruct
    public void init() {
        processModel = new ListModelList<>();
        permissionModel = new ListModelList<>();
        parameterModel = new ListModelList<>();
    }

    @Listen("onSubmit = #groupEditWindow")
    public void onSubmit(final Group entity, final DataBinder dataBinder) {
        groupComposer.onSubmit(entity, dataBinder);
    }

    @Listen("onCancel = #groupEditWindow")
    public void onCancel(final Group entity) {
        groupComposer.onCancel(entity);
    }

    @Listen("onDelete = #permissionGrid; onDeletePermission = #permissionGrid")
    public void onDelete(final UserPermission permission) {
        // Bound to two event names on the permission grid. The permission is removed from both the
        // model and the group, so the two stay in step.
        permissionModel.remove(permission);
        group.getPermissions().remove(permission);
    }

    @Listen("onDeleteProcess = #processGrid")
    public void onDelete(final ProcessDefinition process) {
        // Removed from both the model and the group, as onDelete does for permissions.
        processModel.remove(process);
        group.getProcesses().remove(process);
    }

    @Listen("onClick = #addpermissionButton")
    public void addRole() {
        // The new permission is added to the group itself. The whole model is then reloaded from
        // the group's collection.
        UserPermission userPermission = new UserPermission("Permission name", "Description permission");
        group.getPermissions().add(userPermission);
        permissionModel.clear();
        permissionModel.addAll(group.getPermissions());
    }

    @Listen("onClick = #addProcessButton")
    public void addProcess() {
        // Placeholder values for the user to edit. The model is then reloaded from the group, so
        // its order follows the group's collection, as in addRole.
        ProcessDefinition processDefinition = new ProcessDefinition("Process name", "Executor name", "Description process", true);
        group.getProcesses().add(processDefinition);
        processModel.clear();
        processModel.addAll(group.getProcesses());
    }

    private void setGroupComposer(final ZKCrossComposer<Group> groupComposer) {
        this.groupComposer = groupComposer;
    }

    public ListModelList<ProcessDefinition> getProcessModel() {
        return processModel;
    }

    public ListModelList<UserPermission> getPermissionModel() {
        return permissionModel;
    }

    public Group getGroup() {
        return group;
    }

    private void setGroup(Group group) {
        // The group's entries are added to whatever the models already hold, so calling this twice
        // on one instance would list each entry twice.
        this.group = group;
        permissionModel.addAll(group.getPermissions());
        processModel.addAll(group.getProcesses());
    }

    public ProcessDefinition getProcess() {
        return process;
    }

    private void setProcess(ProcessDefinition process) {
        this.process = process;
    }

    public ListModelList<Parameter> getParameterModel() {
        return parameterModel;
    }

}
