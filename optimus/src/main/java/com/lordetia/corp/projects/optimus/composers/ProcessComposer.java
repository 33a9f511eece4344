/*
 * Drives a ZK page that shows groups and process definitions as a tree beside a detail region.
 * Before composition, buildProcessModel loads the root group and walks its menu subgroups
 * recursively into DefaultTreeNodes, and when processDefinitionName is set a process node with
 * that name is selected; after composition that node's form is opened. Clicks on tree items set
 * the shared currentNode and currentGroup, which decide where new groups and processes go, which
 * toolbar buttons are enabled and which detail form is included. Popup callbacks and the
 * ZKCrossComposer methods save or reload entities through the services and add or remove tree
 * nodes to match. ParameterWrapper joins a ParameterInfo and a stored Parameter into one bindable
 * row.
 */
package com.lordetia.corp.projects.optimus.composers;

import com.lordetia.corp.libs.jpa.core.BaseEntity;
import com.lordetia.corp.libs.springzk.scope.DesktopScoped;
import com.lordetia.corp.libs.springzk.spring.Reload;
import com.lordetia.corp.libs.springzk.spring.ZKCrossComposer;
import com.lordetia.corp.libs.springzk.spring.ZKModelAwareComposer;
import com.lordetia.corp.libs.zkcomponents.components.growl.Growl;
import com.lordetia.corp.libs.zkcomponents.components.input.GComboBox;
import com.lordetia.corp.libs.zkcomponents.components.listbox.GListBox;
import com.lordetia.corp.projects.optimus.composers.popups.GroupPopupComposer;
import com.lordetia.corp.projects.optimus.composers.popups.ProcessPopupComposer;
import com.lordetia.corp.projects.optimus.entities.Group;
import com.lordetia.corp.projects.optimus.entities.Parameter;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.repositories.ProcessRepository;
import com.lordetia.corp.projects.optimus.services.GroupService;
import com.lordetia.corp.projects.optimus.services.ProcessService;
import com.lordetia.corp.projects.optimus.services.processor.ParameterInfo;
import com.lordetia.corp.projects.optimus.services.processor.Processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.metainfo.ComponentInfo;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.DataBinder;
import org.zkoss.zul.DefaultTreeModel;
import org.zkoss.zul.DefaultTreeNode;
import org.zkoss.zul.Div;
import org.zkoss.zul.Include;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Toolbarbutton;
import org.zkoss.zul.TreeNode;
import org.zkoss.zul.Treecell;
import org.zkoss.zul.Treeitem;
import org.zkoss.zul.TreeitemRenderer;
import org.zkoss.zul.Treerow;
import org.zkoss.zul.event.TreeDataEvent;

@DesktopScoped
public class ProcessComposer extends ZKModelAwareComposer<Component> implements ZKCrossComposer<BaseEntity> {

	private static final long serialVersionUID = 2345427318959691259L;

	@Autowired
	private ProcessService processService;

	@Autowired
	private GroupService groupService;

	@Autowired
	private ProcessRepository processRepository;

	private ProcessTreeModel processTreeModel;

	private ProcessItemRenderer itemRenderer;

	private Processor processor;

	/*
	 * Wiring components
	 */

	@Wire
	private Div detailRegion;

	@Wire
	private Toolbarbutton newGroupButton;

	@Wire
	private Toolbarbutton newProcessButton;

	@Wire
	private GListBox parametersListbox;

	/*
	 * Private classes
	 */

	private class ProcessTreeModel extends DefaultTreeModel<BaseEntity> {

		private static final long serialVersionUID = -6919770287542593521L;

		public ProcessTreeModel(final TreeNode<BaseEntity> root) {
			super(root);

		}

		/**
		 * Called by addElementToTree after every insertion. The path passed is that of
		 * ghostTreeNode, the model root, so the event covers the whole tree rather than only the
		 * inserted node.
		 */
		public void invalidate() {
			// a structure change on the whole tree so the view re-renders
			fireEvent(
					TreeDataEvent.STRUCTURE_CHANGED,
					this.getPath(ghostTreeNode),
					0,
					0);
		}

	}

	/**
	 * Builds one row with one cell and label per node: groups show their name with the
	 * "groupContext" menu, processes show their description with the "processContext" menu.
	 */
	private class ProcessItemRenderer implements TreeitemRenderer<TreeNode<BaseEntity>> {

		@Override
		public void render(final Treeitem item, final TreeNode<BaseEntity> node, final int index) throws Exception {
			final Treerow treeRow = new Treerow();
			final Treecell cell = new Treecell();
			final Label label = new Label();
			cell.appendChild(label);
			treeRow.appendChild(cell);

			if (node.getData() instanceof Group) {
				final Group group = (Group) node.getData();
				label.setValue(group.getName());
				item.setContext("groupContext");
				cell.setImage("/resources/images/menu_tree/group.png");
			} else if (node.getData() instanceof ProcessDefinition) {
				final ProcessDefinition processDefinition = (ProcessDefinition) node.getData();
				label.setValue(processDefinition.getDescription());
				item.setContext("processContext");
				cell.setImage("/resources/images/menu_tree/process.png");
			}

			// Open state is kept per entity id in treeOpenStatusMap, written when the item is opened or
			// closed, so it survives a re-render. An id missing from the map renders the item closed.
			final Boolean openStatus = treeOpenStatusMap.get(node.getData().getId());
			item.setOpen(openStatus == null ? false : openStatus.booleanValue());
			item.setAttribute("id", node.getData().getId());

			label.setStyle("margin: 2px");
			item.setValue(node);
			// The row is appended only when the item has no children yet, so a Treeitem that
			// already holds a row does not get a second one.
			if (item.getChildren().size() <= 0) {
				item.appendChild(treeRow);
			}

			// Each render call adds a new listener; click, double click and right click all go to
			// the same handler.
			final TreeEventListener treeEventListener = new TreeEventListener();
			item.addEventListener("onClick", treeEventListener);
			item.addEventListener("onDoubleClick", treeEventListener);
			item.addEventListener("onRightClick", treeEventListener);
			item.addEventListener(Events.ON_OPEN, event -> treeOpenStatusMap.put(node.getData().getId(), item.isOpen()));

		}

	}

	/**
	 * Reads the node that render stored as the item value, so it relies on item.setValue(node)
	 * having run for the clicked item.
	 */
	private class TreeEventListener implements EventListener<Event> {

		@Override
		public void onEvent(final Event event) throws Exception {
			final Treeitem currentItem = (Treeitem) event.getTarget();
			currentNode = (TreeNode<BaseEntity>) currentItem.getValue();
			if (currentNode.getData() instanceof Group) {
				// New groups and processes go under the group chosen last.
				currentGroup = (Group) currentNode.getData();
				newProcessButton.setDisabled(false);
				newGroupButton.setDisabled(false);
				loadGroupView();
			} else if (currentNode.getData() instanceof ProcessDefinition) {
				// A process is saved in the group that holds it.
				currentGroup = (Group) currentNode.getParent().getData();
				newProcessButton.setDisabled(true);
				newGroupButton.setDisabled(true);
				loadProcessView();
			}

		}

	}

	/*
	 * Parameter Wrapper class
	 */

	@SuppressWarnings("unused")
	public static class ParameterWrapper {

		/**
		 * Either field may be null: a wrapper built from a ParameterInfo has no Parameter until
		 * setKey or setValue creates one, and one built from a Parameter has no ParameterInfo.
		 */
		private ParameterInfo parameterInfo;

		private Parameter parameter;

		public ParameterWrapper(final ParameterInfo parameterInfo) {
			this.parameterInfo = parameterInfo;
		}

		/**
		 * A null list gives null, not an empty list; otherwise one wrapper per entry, in the same
		 * order.
		 */
		public static List<ParameterWrapper> toWrapperList(final List<ParameterInfo> parameters) {
			if (parameters == null) {
				return null;
			}

			final List<ParameterWrapper> parameterWrapperList = new ArrayList<ParameterWrapper>(parameters.size());
			for (final ParameterInfo parameter : parameters) {
				parameterWrapperList.add(new ParameterWrapper(parameter));
			}
			return parameterWrapperList;
		}

		public ParameterWrapper(final Parameter parameter) {
			this.parameter = parameter;
		}

		/**
		 * A stored Parameter's key wins; without one the key is the ParameterInfo name.
		 */
		public String getKey() {
			if (parameter != null) {
				return parameter.getKey();
			} else {
				return parameterInfo.getName();
			}
		}

		public void setKey(final String value) {
			if (parameter != null) {
				parameter.setKey(value);
			} else {
				// With no Parameter yet, the key comes from the ParameterInfo name and the value is
				// left empty. The key argument itself is not used.
				parameter = new Parameter(parameterInfo.getName(), null, isRelation());
			}
		}

		@NotBlank
		public String getValue() {
			if (parameter != null) {
				return parameter.getValue();
			} else {
				return null;
			}
		}

		/**
		 * The first call creates the Parameter from the ParameterInfo name, this value and the
		 * relation flag derived from the ParameterInfo type.
		 */
		public void setValue(final String value) {
			if (parameter != null) {
				parameter.setValue(value);
			} else {
				parameter = new Parameter(parameterInfo.getName(), value, isRelation());
			}
		}

		/**
		 * Falls back to STRING for wrappers made from a stored Parameter alone.
		 */
		public String getType() {
			if (parameterInfo == null) {
				return ParameterInfo.ParameterType.STRING.toString();
			} else {
				return parameterInfo.getParameterType().toString();
			}
		}

		/**
		 * True for every wrapper that carries a ParameterInfo, even after setParameter has
		 * attached a Parameter.
		 */
		public boolean isRequired() {
			return parameterInfo != null;
		}

		/**
		 * The stored Parameter's flag takes precedence; otherwise the row is a relation only when
		 * the ParameterInfo type is RELATION.
		 */
		public boolean isRelation() {
			if (parameter != null) {
				return parameter.isRelation();
			} else {
				return parameterInfo.getParameterType() == ParameterInfo.ParameterType.RELATION;
			}
		}

		public ParameterInfo getParameterInfo() {
			return parameterInfo;
		}

		public Parameter getParameter() {
			return parameter;
		}

		public void setParameter(final Parameter parameter) {
			this.parameter = parameter;
		}

	}

	/**
	 * Keyed by entity id alone, with no distinction between groups and processes; entries are
	 * never removed.
	 */
	private Map<Long, Boolean> treeOpenStatusMap = new HashMap<Long, Boolean>();

	/**
	 * Root of the tree model, holding the root group; rebuilt on every call to buildProcessModel.
	 */
	private TreeNode<BaseEntity> ghostTreeNode;

	/**
	 * Null until a tree item is clicked or selectTreeNode finds a match; the remove, add and
	 * getProcessModel handlers dereference it.
	 */
	private TreeNode<BaseEntity> currentNode;

	private Group currentGroup;

	private ProcessDefinition currentProcess;

	@Wire
	private GComboBox processorComboProcess;
	
	/**
	 * Read in doBeforeCompose, so it takes effect only if set before composition starts.
	 */
	private String processDefinitionName;

	/**
	 * The model and renderer are built here, before the page's components are composed.
	 */
	@Override
	public ComponentInfo doBeforeCompose(final Page page, final Component parent, final ComponentInfo compInfo) {
		final ComponentInfo componentInfo = super.doBeforeCompose(page, parent, compInfo);
		buildProcessModel();
		if(processDefinitionName != null && processDefinitionName.length() > 0) {
			selectTreeNode(ghostTreeNode, processDefinitionName);
		}
		return componentInfo;
	}

	/**
	 * loadProcessView needs the wired detailRegion, so a preselection made in doBeforeCompose is
	 * acted on here, after super.doAfterCompose. selectTreeNode only ever sets process nodes,
	 * which is why a non-group node is treated as a process.
	 */
	@Override
	public void doAfterCompose(final Component component) throws Exception {
		super.doAfterCompose(component);
		if (currentNode != null && !(currentNode.getData() instanceof Group)) {
			// the form is opened as a click on the process opens it
			currentGroup = (Group) currentNode.getParent().getData();
			loadProcessView();
		}
	}

	/**
	 * Depth-first search that matches on the process name, not the description shown in the tree.
	 */
	private void selectTreeNode(TreeNode<BaseEntity> treeNode, final String processDefinitionName) {
		
		// Process nodes are built as leaves with no child list, which this check covers.
		if (treeNode == null || treeNode.getChildren() == null) {
			return;
		}
		
		for(final TreeNode<BaseEntity> childNode : treeNode.getChildren()) {
			BaseEntity data = childNode.getData();
			if(data instanceof ProcessDefinition) {
				if(((ProcessDefinition) data).getName().equals(processDefinitionName)) {
					currentNode = childNode;
					processTreeModel.clearSelection();
					processTreeModel.addToSelection(childNode);
					// This return ends only the loop at the current level; callers higher up carry
					// on with their remaining children, and any further node with the same name
					// replaces currentNode and the selection.
					return;
				}
			}
			selectTreeNode(childNode, processDefinitionName);
		}
	}

	@PostConstruct
	@Reload
	public void init() {
	}

	/*
	 * Event Handlers
	 */

	@Listen("onClick = #groupContextRemove")
	public void removeGroupFromTree() {
		// The entity is deleted through the service before its node is detached.
		groupService.delete((Group) currentNode.getData());
		removeCurrentElementFromTree();
	}

	@Listen("onClick = #processContextRemove")
	public void removeProcessFromTree() {
		processService.delete((ProcessDefinition) currentNode.getData());
		removeCurrentElementFromTree();
	}

	@Listen("onClick = #deleteProcessButton")
	public void removeFromTree() {
		// Anything that is not a ProcessDefinition is handled as a Group.
		if (currentNode.getData() instanceof ProcessDefinition) {
			removeProcessFromTree();
		} else {
			removeGroupFromTree();
		}
	}

	@Listen("onClick = #groupContextAdd;onClick = #newGroupButton")
	public void addGroup() {
		final Group group = new Group();

		// The new group goes under the group chosen last; onSubmitGroup then validates, saves and
		// adds it under currentNode.
		group.setParent(currentGroup);

		GroupPopupComposer.openWindow(group, new ZKCrossComposer<Group>() {

			@Override
			public void refresh(final Group oldObject, final Group newObject) {
				// NO IMPLEMENTATION NEEDED
			}

			@Override
			public void onSubmit(final Group group, final DataBinder dataBinder) {
				onSubmitGroup(group, dataBinder);
			}

			@Override
			public void onCancel(final Group group) {
				onCancelGroup(group);
			}

		});
	}

	@Listen("onClick = #addProcess;onClick = #groupContextAddProcess;onClick = #newProcessButton")
	public void addProcessDef() {

		final ProcessDefinition processDefinition = new ProcessDefinition();

		ProcessPopupComposer.openWindow(processDefinition, currentGroup, new ZKCrossComposer<ProcessDefinition>() {

			@Override
			public void refresh(final ProcessDefinition oldObject, final ProcessDefinition newObject) {
				// NO IMPLEMENTATION NEEDED
			}

			@Override
			public void onSubmit(final ProcessDefinition process, final DataBinder dataBinder) {
				for (final Parameter param : process.getParameters()) {
					// A null parameter entry is reported against the listbox in the popup window
					// when that window is on the page, otherwise against this page's
					// parametersListbox.
					if (param == null) {
						final Component window = getPage().getFellowIfAny("processEditWindow");
						if (window != null) {
							throwWrongValuesI18n(window.getFellow("parametersListbox"), "ui.message.error.parameterEmpty");
						} else {
							throwWrongValuesI18n(parametersListbox, "ui.message.error.parameterEmpty");
						}
					} else {
						// Each parameter is validated before the process itself.
						validate(param, dataBinder);
					}
				}

				validate(process, dataBinder);

				// The node is added to the tree after the save, so a failed save adds none.
				onSubmitProcess(process, dataBinder);
				addElementToTree(currentNode, process);
			}

			@Override
			public void onCancel(final ProcessDefinition process) {
				onCancelProcess(process);
			}

		});
	}

	public void goToProcessForm(final ProcessDefinition processDefinition) {
		// Opens currentNode in the model so the selected child is visible.
		processTreeModel.addOpenObject(currentNode);
		for (final TreeNode<BaseEntity> child : currentNode.getChildren()) {
			// Each child equal to the given definition is selected and its form replaces the
			// detail region's content.
			if (child.getData().equals(processDefinition)) {
				processTreeModel.clearSelection();
				processTreeModel.addToSelection(child);

				detailRegion.getChildren().clear();
				final Include include = ProcessDetailComposer.openForm(child, this);
				include.setParent(detailRegion);
			}
		}
	}

	/**
	 * Lists the names of the processes in the group that holds the current node, in the iteration
	 * order of that group's Set.
	 */
	public ListModelList<String> getProcessModel(final String beanNameProcessor) {
		final ListModelList<String> model = new ListModelList<String>();

		// For a group node the message is shown and the list is left empty.
		if (currentNode.getData() instanceof Group) {
			Growl.showMessageI18n("ui.message.error.noGroup", "ui.message.error.noGroup.description", 2000L, Growl.Severity.ERROR);
			return model;
		}

		final Set<ProcessDefinition> groupProcessDefinitions = ((Group) currentNode.getParent().getData()).getProcesses();

		for (ProcessDefinition process : groupProcessDefinitions) {
			model.add(process.getName());
		}

		return model;
	}

	/*
	 * Auxiliary Methods
	 */

	/**
	 * Remove current node.
	 */
	private void removeCurrentElementFromTree() {
		// Only the tree node is detached; both callers delete the entity first. currentNode still
		// refers to the detached node afterwards.
		final TreeNode<BaseEntity> parent = currentNode.getParent();
		parent.remove(currentNode);
	}

	private void buildProcessModel() {
		// Load root group
		final Group rootGroup = groupService.getRoot();
		// The root group is the data of the model root, and its subgroups become the visible
		// top-level nodes.
		ghostTreeNode = new DefaultTreeNode<BaseEntity>(rootGroup, new LinkedList<TreeNode<BaseEntity>>());
		processTreeModel = new ProcessTreeModel(ghostTreeNode);
		itemRenderer = new ProcessItemRenderer();

		buildTreeRecursively(ghostTreeNode, rootGroup);
	}

	private void buildTreeRecursively(final TreeNode<BaseEntity> parentNode, final Group parent) {
		final List<Group> subgroups = groupService.findByParent(parent);
		for (final Group group : subgroups) {
			// Only groups marked as menu are shown, and their subgroups are reached only through
			// them, so a non-menu group hides its whole subtree.
			if (group.isMenu()) {
				final TreeNode<BaseEntity> node = addElementToTree(parentNode, group);
				final Set<ProcessDefinition> processes = group.getProcesses();

				for (final ProcessDefinition process : processes) {
					// Processes marked deleted are left out of the tree.
					if (!process.isDeleted()) {
						addElementToTree(node, process);
					}
				}

				buildTreeRecursively(node, group);
			}
		}
	}

	/**
	 * Processes become leaves; groups get an empty child list so they can hold children. The model
	 * is invalidated on every call, so building the tree fires one structure event per node.
	 */
	public TreeNode<BaseEntity> addElementToTree(final TreeNode<BaseEntity> parentNode, final BaseEntity entity) {
		TreeNode<BaseEntity> entityNode = null;
		if (entity instanceof ProcessDefinition) {
			entityNode = new DefaultTreeNode<BaseEntity>(entity);
		} else {
			entityNode = new DefaultTreeNode<BaseEntity>(entity, new LinkedList<TreeNode<BaseEntity>>());
		}

		parentNode.add(entityNode);
		processTreeModel.invalidate();
		return entityNode;
	}

	private void loadGroupView() {
		// The previous form is cleared before the group form is included, so the region holds one
		// form at a time.
		detailRegion.getChildren().clear();
		final Include include = GroupDetailComposer.openForm(currentNode, this);
		include.setParent(detailRegion);
	}

	private void loadProcessView() {
		detailRegion.getChildren().clear();
		final Include include = ProcessDetailComposer.openForm(currentNode, this);
		include.setParent(detailRegion);
	}

	public void onSubmitProcess(final ProcessDefinition process, final DataBinder dataBinder) {
		// The instance returned by save is the one linked into currentGroup, and the group is then
		// saved as well.
		final ProcessDefinition savedProcess = processService.save(process);
		currentGroup.getProcesses().add(savedProcess);
		groupService.save(currentGroup);

	}

	/**
	 * The group is validated before save, so invalid input adds no node to the tree.
	 */
	public void onSubmitGroup(final Group group, final DataBinder dataBinder) {
		validate(group, dataBinder);
		groupService.save(group);
		addElementToTree(currentNode, group);
	}

	public void onCancelProcess(final ProcessDefinition process) {
		// Only a process that has an id is reloaded; a new, unsaved one is simply dropped.
		if (process.getId() != null) {
			currentProcess = processService.findOne(process.getId());
		}
	}

	public void onCancelGroup(final Group group) {
		// Reloading replaces currentGroup with the stored state, dropping edits made in the popup.
		if (group.getId() != null) {
			currentGroup = groupService.findOne(group.getId());
		}
	}

	@Override
	public void onSubmit(final BaseEntity baseEntity, final DataBinder dataBinder) {
		if (baseEntity instanceof ProcessDefinition) {
			onSubmitProcess((ProcessDefinition) baseEntity, dataBinder);
		} else {
			onSubmitGroup((Group) baseEntity, dataBinder);
		}
	}

	@Override
	public void onCancel(final BaseEntity baseEntity) {
		if (baseEntity instanceof ProcessDefinition) {
			// The stored process replaces the node's data and the form is rebuilt from it, so
			// unsaved edits shown in the form are discarded.
			currentNode.setData(processService.findOne(baseEntity.getId()));
			loadProcessView();
		} else {
			onCancelGroup((Group) baseEntity);
		}
	}

	@Override
	public void refresh(final BaseEntity oldObject, final BaseEntity newObject) {
		System.out.println("BLO");
	}

	public ProcessTreeModel getProcessTreeModel() {
		return processTreeModel;
	}

	public ProcessItemRenderer getItemRenderer() {
		return itemRenderer;
	}

	public Processor getProcessor() {
		return processor;
	}

	public String getProcessDefinitionName() {
		return processDefinitionName;
	}

	/**
	 * Must be called before doBeforeCompose for the preselection to happen.
	 */
	public void setProcessDefinitionName(String processDefinitionName) {
		this.processDefinitionName = processDefinitionName;
	}

}
