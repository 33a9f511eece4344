/*
 * Builds a desktop-scoped ZK view that shows groups and their executable process definitions as a
 * tree, shows the details and execution history of the node the user picks, and runs the selected
 * process. On construction, init builds the whole tree from the root group by querying subgroups
 * recursively, and the renderer attaches a listener to each item. That listener stores the
 * selected node, group or process in shared fields, swaps the detail form and reloads
 * executionModel. executeProcess then reads currentNode and currentProcess, so a node must be
 * selected before it runs. Each run is saved as an Execution whose result starts as KO and becomes
 * OK only when the processor returns without throwing.
 */
package com.lordetia.corp.projects.optimus.composers;

import com.lordetia.corp.libs.jpa.core.BaseEntity;
import com.lordetia.corp.libs.springzk.scope.DesktopScoped;
import com.lordetia.corp.libs.springzk.spring.Reload;
import com.lordetia.corp.libs.springzk.spring.ZKCrossComposer;
import com.lordetia.corp.libs.springzk.spring.ZKModelAwareComposer;
import com.lordetia.corp.libs.zkcomponents.components.growl.Growl;
import com.lordetia.corp.projects.optimus.composers.popups.ExecutionPopupComposer;
import com.lordetia.corp.projects.optimus.entities.Execution;
import com.lordetia.corp.projects.optimus.entities.ExecutionException;
import com.lordetia.corp.projects.optimus.entities.Group;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.enums.ExecutionResult;
import com.lordetia.corp.projects.optimus.services.ExecutionService;
import com.lordetia.corp.projects.optimus.services.GroupService;
import com.lordetia.corp.projects.optimus.services.ProcessService;
import com.lordetia.corp.projects.optimus.services.processor.ProcessorExecutor;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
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

/**
 * 
 * {@link Component} providing all parts to generate the graphical view to
 * launch the {@link ProcessDefinition} executions and subgroup traversal.
 * 
 */
@SuppressWarnings("unchecked")
@DesktopScoped
public class ExecutionComposer extends ZKModelAwareComposer<Component> implements ZKCrossComposer<Execution> {
	private static final Logger log = LoggerFactory.getLogger(ExecutionComposer.class);
	private static final long serialVersionUID = 2345427318969691259L;

	@Autowired
	private ProcessService processService;

	@Autowired
	private ProcessorExecutor processorExecutor;

	@Autowired
	private GroupService groupService;

	@Autowired
	private ExecutionService executionService;

	/**
	 * Enabled when a process node is selected and disabled when a group node is selected.
	 */
	@Wire
	private Toolbarbutton processExecuteButton;

	private ProcessItemRenderer itemRenderer;
	private ProcessTreeModel processTreeModel;
	/**
	 * Created empty in init; this class does nothing with it except expose it through
	 * getProcessModel.
	 */
	private ListModelList<ProcessDefinition> processModel;
	/**
	 * Holds the executions listed for the current selection. It is cleared and refilled on each
	 * selection and after each run.
	 */
	private ListModelList<Execution> executionModel;

	/**
	 * Holds the form of the selected node as its only child; it is cleared before each new include
	 * is attached.
	 */
	@Wire
	private Div detailRegion;

	/**
	 * Tree model rooted at ghostTreeNode; its invalidate is called after every node added while
	 * the tree is built.
	 */
	private class ProcessTreeModel extends DefaultTreeModel<BaseEntity> {
		private static final long serialVersionUID = -6919770287544593521L;

		public ProcessTreeModel(TreeNode<BaseEntity> root) {
			super(root);
		}

		// We have to "invalidate" the root node to refresh the children information
		public void invalidate() {
			// A structure change is fired on the path of the ghost root with range 0..0 so the tree
			// view reloads the root's children after each node is added.
			fireEvent(TreeDataEvent.STRUCTURE_CHANGED, getPath(ghostTreeNode), 0, 0);
		}
	}

	/**
	 * 
	 * Inner class to render how to show tree items.
	 * 
	 */
	private class ProcessItemRenderer implements TreeitemRenderer<TreeNode<BaseEntity>> {
		/**
		 * Builds one row with a single labelled cell. Groups show their name and use the
		 * groupContext menu; process definitions show their description and use processContext.
		 * Any other entity type gets an empty label and no context menu.
		 */
		@SuppressWarnings("unused")
		@Override
		public void render(Treeitem item, TreeNode<BaseEntity> node, int index) throws Exception {
			Treerow treeRow = new Treerow();
			Treecell cell = new Treecell();
			Label label = new Label();
			cell.appendChild(label);
			treeRow.appendChild(cell);

			// We configure depending if the node is a process or a group
			if (node.getData() instanceof Group) {
				Group group = (Group) node.getData();
				label.setValue(group.getName());
				item.setContext("groupContext");
				cell.setImage("/resources/images/menu_tree/group.png");

			} else if (node.getData() instanceof ProcessDefinition) {
				ProcessDefinition processDefinition = (ProcessDefinition) node.getData();
				label.setValue(processDefinition.getDescription());
				item.setContext("processContext");
				cell.setImage("/resources/images/menu_tree/process.png");
			}

			// Open state is looked up by entity id; a missing entry means collapsed, so an item
			// whose id has no entry in the map renders closed.
			Boolean openStatus = treeOpenStatusMap.get(node.getData().getId());
			item.setOpen(openStatus == null ? false : openStatus.booleanValue());
			item.setAttribute("id", node.getData().getId());

			// Little margin
			label.setStyle("margin: 2px");

			// Selector capture (single, double and right click)
			item.setValue(node);
			item.appendChild(treeRow);
			// A new listener is created for each rendered item and registered for single, double
			// and right click, so all three run the same selection logic.
			TreeEventListener treeEventListener = new TreeEventListener();
			item.addEventListener("onClick", treeEventListener);
			item.addEventListener("onDoubleClick", treeEventListener);
			item.addEventListener("onRightClick", treeEventListener);
		}
	}

	/**
	 * 
	 * Class used to apply the actions depending in the type of the selected node.
	 * 
	 */
	private class TreeEventListener implements EventListener<Event> {
		@Override
		public void onEvent(Event event) throws Exception {
			// The item's value is the tree node set in render, so the cast recovers it.
			Treeitem currentItem = (Treeitem) event.getTarget();
			currentNode = (TreeNode<BaseEntity>) currentItem.getValue();

			// The same form view is used for groups and processes; the selected entity reaches it
			// through the data dynamic property.
			Include include = new Include("/WEB-INF/views/executionGroupForm.zul");
			include.setDynamicProperty("data", currentNode.getData());
			detailRegion.getChildren().clear();
			include.setParent(detailRegion);

			// The execution list is filled from a different service query depending on whether a
			// group or a process was picked.
			if (currentNode.getData() instanceof Group) {
				// We disable the execution for a group
				processExecuteButton.setDisabled(true);

				currentGroup = (Group) currentNode.getData();
				executionModel.clear();
				executionModel.addAll(executionService.findByGroup(currentGroup));
			} else if (currentNode.getData() instanceof ProcessDefinition) {
				// We enable the execution for a process
				processExecuteButton.setDisabled(false);

				// currentProcess is read by executeProcess to reload the execution list after a
				// run.
				currentProcess = (ProcessDefinition) currentNode.getData();
				executionModel.clear();
				executionModel.addAll(executionService.findByProcessDefinition(currentProcess));
			}
		}
	}

	/**
	 * Maps entity id to open flag; read by the renderer for each item.
	 */
	private Map<Long, Boolean> treeOpenStatusMap = new HashMap<Long, Boolean>();

	private TreeNode<BaseEntity> ghostTreeNode; // The ghost is an element used to access to the root
	/**
	 * Last item clicked, set by TreeEventListener and read by executeProcess.
	 */
	private TreeNode<BaseEntity> currentNode;

	private Group currentGroup;
	private ProcessDefinition currentProcess;

	/**
	 * Runs after construction and again when the composer is reloaded; it creates fresh list
	 * models and then rebuilds the whole tree from the database.
	 */
	@Reload
	@PostConstruct
	public void init() {
		processModel = new ListModelList<ProcessDefinition>();
		executionModel = new ListModelList<Execution>();

		buildProcessModel();
	}

	/**
	 * Bound to three controls. For a group node it only logs a warning. For a process, the
	 * Execution is stamped with the current time and starts as KO. If execute returns, the result
	 * becomes OK and an info growl shows for 2000 ms. If it throws, a warning growl shows and an
	 * ExecutionException built from the exception's class, message and stack trace is attached.
	 */
	@Listen("onClick = #processExecuteButton; onClick = #processExecuteContext; onClick = #newExecutionButton")
	public void executeProcess() {
		if (currentNode.getData() instanceof Group) {
			log.warn("No es pot executar un Grup");
		} else {
			ProcessDefinition processDefinition = (ProcessDefinition) currentNode.getData();
			Execution execution = new Execution(processDefinition, Calendar.getInstance().getTime(),
					ExecutionResult.KO);
			try {
				processorExecutor.execute(processDefinition.getName());
				execution.setExecutionResult(ExecutionResult.OK);
				Growl.showMessageI18n("ui.message.executionOK", "ui.message.executionOK.description", 2000,
						Growl.Severity.INFO);
			} catch (Exception e) {
				Growl.showMessageI18n("ui.message.errorExecution", "ui.message.errorExecution.description", 2000,
						Growl.Severity.WARN);
				ExecutionException executionException = new ExecutionException(e.getClass().toString(), e.getMessage(),
						ExceptionUtils.getStackTrace(e), execution, processDefinition);
				execution.setExecutionException(executionException);
			} finally {
				// Saving in finally records failed runs as well as successful ones.
				executionService.save(execution);
				executionModel.clear();
				executionModel.addAll(executionService.findByProcessDefinition(currentProcess));
			}
		}
	}

	/**
	 * Meant to expand all the elements of the tree; the recursive expansion is
	 * not implemented yet.
	 */
	@Listen("onClick = #expandAllButton")
	public void expandTree() {
		expandTreeRecursively(ghostTreeNode);
	}

	@Listen("onGoToProcessDefinition = #executionListBox")
	public void onGoToProcessDefinition(Execution execution) {
		// The path is built from the definition's name; for example, the name billing gives
		// /process/billing.
		Executions.sendRedirect("/process/" + execution.getProcessDefinition().getName());
	}

	@Listen("onEdit = #executionListBox")
	public void onEditExecution(Execution execution) {
		// Passes this composer as the callback, so a submitted popup ends up in onSubmit below.
		ExecutionPopupComposer.openWindow(execution, this);
	}

	@Override
	public void onSubmit(Execution execution, DataBinder dataBinder) {
		// Persists the edited execution; onCancel and refresh below do nothing.
		executionService.save(execution);
	}

	@Override
	public void onCancel(Execution execution) {
	}

	@Override
	public void refresh(Execution oldExecution, Execution newExecution) {
	}

	/**
	 * Returns true only for ProcessDefinition instances; groups and null return false.
	 */
	public boolean isProcessDefinition(BaseEntity node) {
		return node instanceof ProcessDefinition;
	}

	private void expandTreeRecursively(TreeNode<BaseEntity> tree) {
		// Not implemented: tree nodes can't be opened programmatically here
	}

	/**
	 * 
	 * Functions & Methods for process model and tree (zul).
	 * 
	 */
	private void buildProcessModel() {
		// The root group is wrapped with an empty child list so it can hold children. The model
		// and renderer are created before the recursion because addElementToTree calls
		// processTreeModel.invalidate.
		Group rootGroup = groupService.getRoot();
		ghostTreeNode = new DefaultTreeNode(rootGroup, new LinkedList<BaseEntity>());
		processTreeModel = new ProcessTreeModel(ghostTreeNode);
		itemRenderer = new ProcessItemRenderer();
		buildTreeRecursively(ghostTreeNode, rootGroup);
	}

	/**
	 * Depth-first build. For each subgroup it adds the group node, then adds its non-deleted
	 * executable processes as leaves, then recurses into that group. For example, if the root has
	 * subgroup A with processes p1 (executable) and p2 (deleted) and a subgroup B, the result is
	 * root, then A, then p1 followed by B.
	 */
	private void buildTreeRecursively(TreeNode<BaseEntity> parentNode, Group parent) {
		// We get all childs from parent
		List<Group> subgroups = groupService.findByParent(parent);

		// And add all childs from parent to a treeNode
		for (Group group : subgroups) {
			// Add the sub group to the tree
			TreeNode<BaseEntity> node = addElementToTree(parentNode, group);

			// Add all processes in the group to the tree.
			Set<ProcessDefinition> processes = group.getProcesses();

			for (ProcessDefinition processDefinition : processes) {
				if (!processDefinition.isDeleted() && processDefinition.isExecutable())
					addElementToTree(node, processDefinition);
			}

			// We do recursively with all the subgroups
			buildTreeRecursively(node, group);
		}
	}

	/**
	 * Process definitions become leaf nodes with no child list. Every other entity gets an empty
	 * child list so it can take children. The model is invalidated after each add so the view
	 * picks up the new node.
	 */
	private TreeNode<BaseEntity> addElementToTree(TreeNode<BaseEntity> parentNode, BaseEntity entity) {
		TreeNode<BaseEntity> entityNode = null;

		if (entity instanceof ProcessDefinition) {
			entityNode = new DefaultTreeNode(entity);
		} else {
			entityNode = new DefaultTreeNode(entity, new LinkedList<BaseEntity>());
		}

		parentNode.add(entityNode);
		processTreeModel.invalidate();

		return entityNode;
	}

	/**
	 * 
	 * Getters and Setters.
	 * 
	 */
	public ProcessItemRenderer getItemRenderer() {
		return itemRenderer;
	}

	public ProcessTreeModel getProcessTreeModel() {
		return processTreeModel;
	}

	public ListModelList<ProcessDefinition> getProcessModel() {
		return processModel;
	}

	public ListModelList<Execution> getExecutionModel() {
		return executionModel;
	}
}
