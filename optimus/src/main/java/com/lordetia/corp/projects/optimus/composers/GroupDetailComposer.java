/*
 * Backs the group form: it shows a group's permissions and process definitions in two list models,
 * edits them in memory and writes them back to the group on save. openForm must be called first.
 * It fetches the desktop-scoped bean, stores the calling composer, the group and its tree node,
 * and returns the include for the form. doAfterCompose then fills both models from the group.
 * Processes added through the popup go to the tree through the caller, which is cast to
 * ProcessComposer.
 */
package com.lordetia.corp.projects.optimus.composers;

import com.lordetia.corp.libs.jpa.core.BaseEntity;
import com.lordetia.corp.libs.springzk.spring.Reload;
import com.lordetia.corp.libs.springzk.spring.ZKCrossComposer;
import com.lordetia.corp.libs.springzk.spring.ZKModelAwareComposer;
import com.lordetia.corp.libs.zkcomponents.components.growl.Growl;
import com.lordetia.corp.libs.zkcomponents.components.listbox.GListBox;
import com.lordetia.corp.projects.optimus.composers.popups.ProcessPopupComposer;
import com.lordetia.corp.projects.optimus.entities.Group;
import com.lordetia.corp.projects.optimus.entities.Parameter;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.entities.UserPermission;
import com.lordetia.corp.projects.optimus.services.UserPermissionService;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.zkoss.spring.SpringUtil;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.DataBinder;
import org.zkoss.zul.Include;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.TreeNode;

/**
 * With desktop scope and no proxy, getBean in openForm returns the desktop's own instance, so the
 * fields set there are the ones the form uses when it composes.
 */
@Component
@Scope(value = "desktop", proxyMode = ScopedProxyMode.NO)
public class GroupDetailComposer extends ZKModelAwareComposer<org.zkoss.zk.ui.Component> {
	private static final long serialVersionUID = -8052122821039164748L;

	/**
	 * Receives submit and cancel for the group; it is also cast to ProcessComposer for navigation
	 * and tree updates.
	 */
	private ZKCrossComposer<BaseEntity> processComposer;
	private ListModelList<UserPermission> permissionModel;
	private ListModelList<ProcessDefinition> processDefinitionModel;

	@Autowired
	private UserPermissionService permissionService;

	private Group group;
	private TreeNode<BaseEntity> treeNode;

	@Wire
	GListBox parametersListbox;

	/**
	 * The tree node's data must be a Group, or the cast fails.
	 */
	public static Include openForm(TreeNode<BaseEntity> treeNode, ZKCrossComposer<BaseEntity> processComposer) {
		GroupDetailComposer groupDetailComposer = SpringUtil.getApplicationContext()
				.getBean(GroupDetailComposer.class);
		groupDetailComposer.setProcessComposer(processComposer);
		groupDetailComposer.setGroup((Group) treeNode.getData());
		groupDetailComposer.setTreeNode(treeNode);
		return new Include("/WEB-INF/views/groupForm.zul");
	}

	@Reload
	@PostConstruct
	public void init() {
		permissionModel = new ListModelList<UserPermission>();
		processDefinitionModel = new ListModelList<ProcessDefinition>();
	}

	@Override
	public void doAfterCompose(org.zkoss.zk.ui.Component component) throws Exception {
		super.doAfterCompose(component);
		// Clearing first stops entries from piling up when the same desktop bean composes the form
		// again.
		permissionModel.clear();
		processDefinitionModel.clear();
		permissionModel.addAll(group.getPermissions());
		processDefinitionModel.addAll(group.getProcesses());
	}

	@Listen("onDeletePermission = #permissionGrid")
	public void onDeletePermission(UserPermission permission) {
		permissionModel.remove(permission);
	}

	@Listen("onClick = #addAuthorityButton")
	public void addRole() {
		// The placeholder permission exists only in the model until save copies it into the group.
		permissionModel.add(new UserPermission("Permission name", "Description permission"));
	}

	@Listen("onClick = #saveButton")
	public void save(DataBinder binder) {
		// The group's collections are replaced, not merged, so entries removed from the models are
		// also removed from the group. Persisting the group is left to processComposer.onSubmit.
		group.getPermissions().clear();
		group.getPermissions().addAll(permissionModel);
		group.getProcesses().clear();
		group.getProcesses().addAll(processDefinitionModel);
		processComposer.onSubmit(group, binder);
		Growl.showMessageI18n("ui.message.saveOk", "ui.message.saveOK.description", 2000, Growl.Severity.INFO);
	}

	@Listen("onClick = #cancelButton")
	public void cancelChanges() {
		processComposer.onCancel(group);
	}

	@Listen("onSubmit = #permissionGrid")
	public void savePermission(UserPermission userPermission) {
		// Saves one permission directly, separately from the group save.
		this.permissionService.save(userPermission);
	}

	@Listen("onGoToProcessDefinition = #processGrid")
	public void goToProcessForm(ProcessDefinition processDefinition) {
		((ProcessComposer) processComposer).goToProcessForm(processDefinition);
	}

	@Listen("onClick = #addProcess")
	public void addProcessDefinition() {
		ProcessDefinition processDefinition = new ProcessDefinition();
		// On submit, the popup callback checks each parameter. A null entry is reported as a wrong
		// value on the parametersListbox inside processEditWindow when that window exists, and
		// otherwise on this composer's wired listbox. It then validates the process, adds it to
		// the tree under treeNode and appends it to the process model.
		ProcessPopupComposer.openWindow(processDefinition, group, new ZKCrossComposer<ProcessDefinition>() {
			@Override
			public void refresh(ProcessDefinition oldObject, ProcessDefinition newObject) {
			}

			@Override
			public void onSubmit(ProcessDefinition process, DataBinder dataBinder) {
				// Null parameters coming from the model are reported as wrong values
				for (Parameter param : process.getParameters()) {
					if (param != null) {
						validate(param, dataBinder);
					} else {
						org.zkoss.zk.ui.Component window = getPage().getFellowIfAny("processEditWindow");
						if (window != null) {
							throwWrongValuesI18n(window.getFellow("parametersListbox"),
									"ui.message.error.parameterEmpty");
						} else {
							throwWrongValuesI18n(parametersListbox, "ui.message.error.parameterEmpty");
						}
					}
				}

				// The tree and model are updated only after these validate calls.
				validate(process, dataBinder);
				((ProcessComposer) processComposer).addElementToTree(treeNode, process);
				processDefinitionModel.add(process);
			}

			@Override
			public void onCancel(ProcessDefinition process) {
			}
		});
	}

	private void setProcessComposer(ZKCrossComposer<BaseEntity> processComposer) {
		this.processComposer = processComposer;
	}

	public ListModelList<UserPermission> getPermissionModel() {
		return permissionModel;
	}

	public ListModelList<ProcessDefinition> getProcessDefinitionModel() {
		return processDefinitionModel;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public void setTreeNode(TreeNode<BaseEntity> treeNode) {
		this.treeNode = treeNode;
	}
}
