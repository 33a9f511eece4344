/*
 * Backs the modal dialog that edits a process definition. The static entry point takes a fresh
 * instance from the Spring context and hands it the definition, the calling composer and the
 * group, then opens the popup view with that instance passed as "composer". Picking a processor in
 * the combo loads that processor's declared parameters into the list model the grid shows, and the
 * add button appends rows to both the definition and that model. On submit the grid rows replace
 * the submitted process's parameters before the call goes to the calling composer, which also
 * receives cancel.
 */
package com.lordetia.corp.projects.optimus.composers.popups;

import com.lordetia.corp.libs.springzk.spring.ZKCrossComposer;
import com.lordetia.corp.libs.springzk.spring.ZKModelAwareComposer;
import com.lordetia.corp.libs.zkcomponents.components.input.GComboBox;
import com.lordetia.corp.libs.zkcomponents.components.window.GWindow;
import com.lordetia.corp.projects.optimus.composers.ProcessComposer.ParameterWrapper;
import com.lordetia.corp.projects.optimus.entities.Group;
import com.lordetia.corp.projects.optimus.entities.Parameter;
import com.lordetia.corp.projects.optimus.entities.ProcessDefinition;
import com.lordetia.corp.projects.optimus.services.ParameterService;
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
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

/**
 * Controller para la edición de procesos
 */
@Component
@Scope(value = "prototype", proxyMode = ScopedProxyMode.NO)
public class ProcessPopupComposer extends ZKModelAwareComposer<Window> {

	private static final long serialVersionUID = -8910862036480279542L;

	/**
	 * The setters must run before doModal, because the view's handlers and getProcessModel read
	 * these fields.
	 */
	public static void openWindow(ProcessDefinition process,Group group, ZKCrossComposer<ProcessDefinition> processComposer) {
		// Prototype scope makes getBean return a new instance on each call, so each popup has its
		// own models and state.
		ProcessPopupComposer processPopupComposer = SpringUtil.getApplicationContext()
				.getBean(ProcessPopupComposer.class);
		// Replaces the empty definition built in init.
		processPopupComposer.setProcessDefinition(process);
		processPopupComposer.setProcessComposer(processComposer);
		processPopupComposer.setGroup(group);

		Map<String, Object> parameters = new HashMap<>();
		parameters.put("composer", processPopupComposer);
		GWindow.doModal("/WEB-INF/views/popups/processEditPopup.zul", parameters);
	}
	@Autowired
	private ParameterService parameterService;
	@Autowired
	private ProcessorExecutor processorExecutor;
	
	private ZKCrossComposer<ProcessDefinition> processComposer;
	private ProcessDefinition processDefinition;
	private Group group;
	private ListModelList<ParameterWrapper> parameterModel;
	private ListModelList<String> processorModel;
	private Processor processor;

	@Wire
	private Button addparameterButton;

	@Wire
	private GComboBox processorCombo;

	@PostConstruct
	public void init() {
		// This is a placeholder only: @PostConstruct runs inside getBean in openWindow, before
		// setProcessDefinition overwrites this field.
		processDefinition = new ProcessDefinition();
		parameterModel = new ListModelList<>();
		// The processor names are read once, when the instance is created.
		processorModel = new ListModelList<>(processorExecutor.getProcessors());
	}

	/**
	 * Returns the names of every process in the group, in the set's iteration order, and does not
	 * use its argument. It needs setGroup to have run first, because group starts as null.
	 */
	public ListModelList<String> getProcessModel(String beanNameProcessor) {
		ListModelList<String> model = new ListModelList<>();
		// TODO Ver tema de traer como el beanNameProcessor y verificar si acepan procesos que le digo
		Set<ProcessDefinition> groupProcessDefinitions = group.getProcesses();
		for(ProcessDefinition process : groupProcessDefinitions){
			model.add(process.getName());
		}
		return model;
	}

	@Listen("onDeleteParameter = #parametersListbox")
	public void onDelete(ParameterWrapper parameterWrapper) {
		// The row leaves the grid and the stored parameter is deleted through the service.
		parameterModel.remove(parameterWrapper);
		parameterService.delete(parameterWrapper.getParameter());
	}

	@Listen("onClick = #addparameterButton")
	public void addParameter() {
		// TODO Meterles un popup para agregarlo
		Parameter parameter = new Parameter("Key name", "Valor name", true);
		// The parameter goes into both the definition and the grid, but onSubmit rebuilds the
		// submitted process's list from the grid alone.
		processDefinition.getParameters().add(parameter);
		parameterModel.add(new ParameterWrapper(parameter));
	}

	@Listen("onSelect = #processorCombo")
	public void showParameters() {
		String processorName = processorCombo.getValue();
		// The processor is looked up by the name shown in the combo, and that same name is stored
		// as the definition's bean.
		processor = processorExecutor.getProcessor(processorName);
		processDefinition.setBean(processorName);
		// If isExtraParametersAllowed returns false, the add button is disabled, and true enables
		// it.
		addparameterButton.setDisabled(!processor.isExtraParametersAllowed());
		refreshParametersListBox();
	}

	private void refreshParametersListBox() {
		// This drops every row, including ones added by hand, before the grid is refilled with the
		// processor's own parameters wrapped for display.
		parameterModel.clear();
		List<ParameterWrapper> result = new LinkedList<>();
		for (ParameterWrapper processorParameter : ParameterWrapper.toWrapperList(processor.getParameters())) {
			result.add(processorParameter);
		}

		parameterModel.addAll(result);
	}

	@Listen("onSubmit = #processEditWindow")
	public void onSubmit(ProcessDefinition process, DataBinder dataBinder) {
		// cargo a process los parametros de la grilla
		process.getParameters().clear();
		// The grid decides what is saved and in what order: removed rows are gone, and added rows
		// are included.
		for (ParameterWrapper parameterWrapper : parameterModel) {
			process.getParameters().add(parameterWrapper.getParameter());
		}
		
		// The filled process and its binder go to the composer that was given to openWindow.
		processComposer.onSubmit(process, dataBinder);
	}
	
	@Listen("onCancel = #processEditWindow")
	public void onCancel(ProcessDefinition process) {
		processComposer.onCancel(process);
	}

	private void setProcessComposer(ZKCrossComposer<ProcessDefinition> processComposer) {
		this.processComposer = processComposer;
	}


	public ProcessDefinition getProcessDefinition() {
		return processDefinition;
	}

	private void setProcessDefinition(ProcessDefinition processDefinition) {
		this.processDefinition = processDefinition;
	}
	
	public void setGroup(Group group) {
		this.group = group;
	}
	
	public ListModelList<ParameterWrapper> getParameterModel() {
		return parameterModel;
	}

	public ListModelList<String> getProcessorModel() {
		return processorModel;
	}


	public Processor getProcessor() {
		return processor;
	}

}
