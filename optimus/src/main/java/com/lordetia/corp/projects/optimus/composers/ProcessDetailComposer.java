/*
 * Edits one ProcessDefinition taken from a tree node and shows its parameters merged with the
 * parameters its chosen processor declares. openForm stores the node, the definition and the
 * calling cross composer on the desktop-scoped instance, then returns an Include of the form view.
 * doAfterCompose fills the parameter list from that stored definition. Picking a processor
 * rewrites the definition's bean and rebuilds the list, while adding and deleting change the list
 * model. Save rebuilds the definition's parameter collection from the list model and passes the
 * definition back to the calling composer, which also receives cancel.
 */
package com.lordetia.corp.projects.optimus.composers;

import com.lordetia.corp.libs.jpa.core.BaseEntity;
import com.lordetia.corp.libs.springzk.spring.Reload;
import com.lordetia.corp.libs.springzk.spring.ZKCrossComposer;
import com.lordetia.corp.libs.springzk.spring.ZKModelAwareComposer;
import com.lordetia.corp.libs.zkcomponents.components.growl.Growl;
import com.lordetia.corp.libs.zkcomponents.components.input.GComboBox;
import com.lordetia.corp.libs.zkcomponents.components.listbox.GListBox;
import com.lordetia.corp.projects.optimus.entities.Group;
import com.lordetia.corp.projects.optimus.entities.Parameter;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.services.ParameterService;
import com.lordetia.corp.projects.optimus.services.ProcessService;
import com.lordetia.corp.projects.optimus.services.processor.Processor;
import com.lordetia.corp.projects.optimus.services.processor.ProcessorExecutor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.zkoss.spring.SpringUtil;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.DataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Include;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.TreeNode;

/**
 * Manages ProcessDefinition details.
 *
 */
@Component
@Scope(value = "desktop", proxyMode = ScopedProxyMode.NO)
public class ProcessDetailComposer extends ZKModelAwareComposer<org.zkoss.zk.ui.Component> {

    private static final long serialVersionUID = -8052122821039164748L;
    /**
     * Receives submit and cancel. Only openForm sets it, so save and cancelChanges need openForm
     * to have run first.
     */
    private ZKCrossComposer<BaseEntity> processComposer;
    @Autowired
    private ProcessService processService;
    @Autowired
    private ParameterService parameterService;
    @Autowired
    private ProcessorExecutor processorExecutor;
    /**
     * Rows shown in the parameter list. Save treats this model as the source of truth for the
     * definition's parameters.
     */
    private ListModelList<ProcessComposer.ParameterWrapper> parameterModel;
    private ListModelList<ProcessDefinition> processDefinitionModel;
    private ListModelList<String> processorModel;
    @Wire
    private Button addParameterButton;
    @Wire
    private GListBox parametersListbox;
    @Wire
    private GComboBox processorComboProcess;
    private ProcessDefinition processDefinition;
    /**
     * The parent of this node must hold a Group, because getProcessModel reads the group's
     * processes from it.
     */
    private TreeNode<BaseEntity> treeNode;

    /**
     * Open a Include for the process definition form from the composer that
     * shares the ZKCrossComposer interface.
     *
     * @param treeNode
     * @param processComposer
     * @return a View
     */
    public static Include openForm(final TreeNode<BaseEntity> treeNode, final ZKCrossComposer<BaseEntity> processComposer) {
        // With desktop scope, every call in one desktop gets the same instance, so these setters
        // overwrite the previous form's state. They must run before the returned Include is
        // composed, because doAfterCompose reads processDefinition straight away.
        ProcessDetailComposer processDetailComposer = SpringUtil.getApplicationContext().getBean(ProcessDetailComposer.class);
        processDetailComposer.setProcessComposer(processComposer);
        processDetailComposer.setProcessDefinition((ProcessDefinition) treeNode.getData());
        processDetailComposer.setTreeNode(treeNode);
        return new Include("/WEB-INF/views/processDefinitionForm.zul");
    }
    
    /**
     * Runs at creation and again on reload. The processor choices are taken from the executor at
     * this point.
     */
    @PostConstruct
    @Reload
    public void init() {
        parameterModel = new ListModelList<>();
        processorModel = new ListModelList<>(processorExecutor.getProcessors());
    }

    @Override
    public void doAfterCompose(final org.zkoss.zk.ui.Component component) throws Exception {
        super.doAfterCompose(component);
        refreshParametersListBox();
    }

    @Listen("onSelect = #processorComboProcess")
    public void showParameters() {
        // The bean is set before the rebuild because refreshParametersListBox looks up the
        // processor through processDefinition.getBean(). The add button is enabled only for
        // processors that accept extra parameters.
        String processorName = processorComboProcess.getValue();
        Processor processor = processorExecutor.getProcessor(processorName);
        processDefinition.setBean(processorName);
        addParameterButton.setDisabled(!processor.isExtraParametersAllowed());
        refreshParametersListBox();
    }

    @Listen("onDeleteParameter = #parametersListbox")
    public void onDeleteParameter(final ProcessComposer.ParameterWrapper parameterWrapper) {
        // The service deletes the parameter at once. It still stays in the definition's own
        // collection until save rebuilds that collection from the model.
        parameterModel.remove(parameterWrapper);
        parameterService.delete(parameterWrapper.getParameter());
    }

    @Listen("onClick = #addParameterButton")
    public void addParameter() {
        // Placeholder key and value for the user to edit. The new parameter goes into both the
        // definition and the model.
        Parameter parameter = new Parameter("Key name", "Valor name", true);
        processDefinition.getParameters().add(parameter);
        parameterModel.add(new ProcessComposer.ParameterWrapper(parameter));
    }

    @Listen("onClick = #saveButton")
    public void save(final DataBinder binder) {
        // The collection is cleared and refilled from the model, so only rows still listed
        // survive. Rows without a Parameter are skipped, and each kept parameter gets its
        // back-reference to the definition.
        processDefinition.getParameters().clear();
        for (ProcessComposer.ParameterWrapper parameterWrapper : parameterModel) {
            if (parameterWrapper.getParameter() != null) {
                Parameter parameter = parameterWrapper.getParameter();
                parameter.setProcessDefinition(processDefinition);
                processDefinition.getParameters().add(parameter);
            }
        }
        processComposer.onSubmit(processDefinition, binder);
        // Confirmation shown for 2000 ms after the calling composer has handled the submit.
        Growl.showMessageI18n("ui.message.saveOk", "ui.message.saveOK.description", 2000L, Growl.Severity.INFO);
    }

    @Listen("onClick = #cancelButton")
    public void cancelChanges() {
        processComposer.onCancel(processDefinition);
    }

    /**
     * return a ListModelList with all names of process existent on this group.
     *
     * @param beanNameProcessor
     * @return
     */
    public ListModelList<String> getProcessModel(final String beanNameProcessor) {
        // Lists the name of every process in the parent group, including the one being edited. The
        // cast fails if the parent node's data is not a Group.
        ListModelList<String> model = new ListModelList<>();
        Set<ProcessDefinition> groupProcessDefinitions = ((Group) treeNode.getParent().getData()).getProcesses();
        for (ProcessDefinition processDef : groupProcessDefinitions) {
            model.add(processDef.getName());
        }
        return model;
    }

    public boolean isExtraParametersAllowed() {
        // Answers for the processor currently named by the definition's bean, so the answer
        // changes after showParameters.
        return processorExecutor.getProcessor(processDefinition.getBean()).isExtraParametersAllowed();
    }

    /**
     * Refresh all fields in parameter listbox.
     */
    private void refreshParametersListBox() {
        // Builds the rows by matching stored parameters to the processor's declared ones by key.
        // Example: the processor declares A and B, and the definition holds A and C. The rows
        // become A carrying the stored value, B as declared, and C only if extra parameters are
        // allowed. Otherwise C is left out of the rows, and the next save drops it from the
        // definition. If two stored parameters share a key, the later one wins.
        parameterModel.clear();
        Map<String, Parameter> informedParameters = new HashMap<>();
        List<ProcessComposer.ParameterWrapper> result = new LinkedList<>();
        for (Parameter processDefinitionParameter : processDefinition.getParameters()) {
            informedParameters.put(processDefinitionParameter.getKey(), processDefinitionParameter);
        }
        Processor processor = processorExecutor.getProcessor(processDefinition.getBean());
        for (ProcessComposer.ParameterWrapper processorParameter : ProcessComposer.ParameterWrapper.toWrapperList(processor.getParameters())) {
            if (informedParameters.containsKey(processorParameter.getKey())) {
                processorParameter.setParameter(informedParameters.get(processorParameter.getKey()));
                informedParameters.remove(processorParameter.getKey());
            }
            result.add(processorParameter);
        }
        // The leftover parameters come from a HashMap, so extra rows appear in no fixed order.
        if (processor.isExtraParametersAllowed()) {
            for (Map.Entry<String, Parameter> parameter : informedParameters.entrySet()) {
                result.add(new ProcessComposer.ParameterWrapper(parameter.getValue()));
            }
        }
        parameterModel.addAll(result);
    }

    private void setProcessComposer(ZKCrossComposer<BaseEntity> processComposer) {
        this.processComposer = processComposer;
    }
    
    public ListModelList<ProcessComposer.ParameterWrapper> getParameterModel() {
        return parameterModel;
    }

    public ListModelList<ProcessDefinition> getProcessDefinitionModel() {
        return processDefinitionModel;
    }

    public ListModelList<String> getProcessorModel() {
        return processorModel;
    }

    public ProcessDefinition getProcessDefinition() {
        return processDefinition;
    }

    public void setProcessDefinition(ProcessDefinition processDefinition) {
        this.processDefinition = processDefinition;
    }

    public void setTreeNode(TreeNode<BaseEntity> treeNode) {
        this.treeNode = treeNode;
    }
    
}
