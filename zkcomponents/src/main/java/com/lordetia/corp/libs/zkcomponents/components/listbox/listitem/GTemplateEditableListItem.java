/*
 * Renders a list item's content from a template chosen per item, binds the item's data to the
 * created components and keeps an editable flag for inline editing. A template expression is
 * evaluated against the item, its data and a loop status to name a template from the owning list
 * box. mediate forwards each event with the current data and binder to the nearest ancestor
 * mediator, updates the flag and re-renders. onEvent handles load-on-save notices from bound
 * components (validation, change mediation) and forwards all other events. The list box, template
 * expression and data must be set before render is first reached.
 */
package com.lordetia.corp.libs.zkcomponents.components.listbox.listitem;

import com.lordetia.corp.libs.common.exception.BadProgrammerException;
import com.lordetia.corp.libs.springzk.spring.ZKValidator;
import com.lordetia.corp.libs.zkcomponents.components.listbox.GListBox;
import com.lordetia.corp.libs.zkcomponents.components.mediator.Mediator;
import com.lordetia.corp.libs.zkcomponents.components.mediator.MediatorUtils;
import com.lordetia.corp.libs.zkcomponents.events.DataBinderEvent;

import java.util.Collection;
import java.util.Map;

import org.springframework.expression.Expression;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.zkoss.bind.impl.AbstractForEachStatus;
import org.zkoss.xel.VariableResolver;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.util.Template;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.Binding;
import org.zkoss.zkplus.databind.DataBinder;
import org.zkoss.zul.Listitem;

public class GTemplateEditableListItem<T> extends Listitem implements Mediator, EventListener<Event> {
	private static final long serialVersionUID = -7110493858267623408L;

	private boolean editable = false;
	boolean ajaxValidation = false;
	private boolean notifyChanges = false;
	private ZKValidator validator;
	
	private T data;	
	private Map<?,?> arguments;	
	private DataBinder dataBinder;	
	private GListBox listBox;
	private int size;
	private Expression templateExpression;	
	private Mediator mediator = null;
	
	@Override
	public void setParent(Component parent) {
	    super.setParent(parent);

	    // The search starts at the parent, because this item is itself a Mediator and would
	    // otherwise find itself; a null parent leaves mediator null, so events are then sent to
	    // their own targets.
	    mediator = MediatorUtils.extractMediator(parent);
    }

	/* (non-Javadoc)
	 * @see com.lordetia.corp.libs.zkcomponents.components.mediator.Mediator#mediate(org.zkoss.zk.ui.event.Event)
	 */
	@Override
    public void mediate(Event event) {
		// Forwarding happens before the flag changes and the content is rebuilt, so the mediator
		// sees the binder and data of the content the user just acted on.
		MediatorUtils.forward(new DataBinderEvent(event.getName(), this, getData(), getDataBinder()), mediator);			
		
		// Event names other than these three leave the flag as it is but still re-render.
		if("onSubmit".equals(event.getName())) editable = false;
		else if("onCancel".equals(event.getName())) editable = false;
		else if("onInlineEdit".equals(event.getName())) editable = true;
		
		render();
    }

	public void onEvent(Event event) throws Exception {
		if("onLoadOnSave".equals(event.getName())) {
			// Requires setValidator to have been called whenever ajaxValidation is on.
			if(ajaxValidation) {
				validator.validate(event);
			}
			
			// The item's own event, sent back to it when there is no mediator, is not mediated again.
			if(notifyChanges && !(event instanceof DataBinderEvent)) {
				mediate(event);
			}
		} else {
			MediatorUtils.forward(event, mediator);
		}
	}
	
	public void render() {		
		// Until the item is attached, render does nothing.
		if(getParent() == null) return;
		// The index is read from the item on each call, so it follows the item's current position;
		// the end is the size set by setSize.
		AbstractForEachStatus iterStatus = new AbstractForEachStatus() {
			private static final long serialVersionUID = 8958896754740148044L;
			@Override public int getIndex() { return GTemplateEditableListItem.this.getIndex(); }
			@Override public Object getEach() { return data; }
			@Override public Integer getEnd() { return size; }					
		};
		
		StandardEvaluationContext context = new StandardEvaluationContext();
		context.setVariable("listitem", this);
		context.setVariable("each", data);
		context.setVariable("status", iterStatus);

		// Because mediate flips editable before calling render, an expression reading the listitem
		// variable can pick a different template in edit mode.
		String templateName = (String) templateExpression.getValue(context);
		Template template = listBox.getTemplate(templateName);
		if(template == null) {
			throw new BadProgrammerException("Template " + templateName + " not found! Check the template expression or the template names in the zul!");
		}
			
		// Old children are removed so each render replaces the content instead of appending to it.
		while(getFirstChild() != null) {
			getFirstChild().detach();
		}

		// Names other than each and status come from arguments; without arguments, or for an
		// absent key, they resolve to null.
		Component[] components = template.create(this, null, new VariableResolver() {			
		    @Override
			public Object resolveVariable(String name) {
				if("each".equals(name)) return data;
				if("status".equals(name)) return iterStatus;
				else if(arguments != null) return arguments.get(name);
				return null;
			}
		}, null);
		
		// A new binder is built on every render for the fresh components; getDataBinder returns
		// null before the first render.
		dataBinder = new AnnotateDataBinder(components);				
		dataBinder.bindBean("each", data);
		dataBinder.loadAll();
		
		// Bound components report loads and saves to this item only when validation or change
		// notification is on.
		if(ajaxValidation || notifyChanges) {
			Collection<Binding> bindings = dataBinder.getAllBindings();		
			for(Binding binding : bindings) {
				binding.getComponent().addEventListener("onLoadOnSave", this);
			}
		}
		addEventListener("onLoadOnSave", this);
	}
	
	public boolean isEditable() {
		return editable;
	}

	public void setAjaxValidation(boolean ajaxValidation) {
		this.ajaxValidation = ajaxValidation;
	}
	
	public void setNotifyChanges(boolean notifyChanges) {
		this.notifyChanges = notifyChanges;
	}

	public void setValidator(ZKValidator validator) {
		this.validator = validator;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public void setArguments(Map<?,?> arguments) {
		this.arguments = arguments;
	}

	public DataBinder getDataBinder() {
		return dataBinder;
	}

	public void setListBox(GListBox listBox) {
		this.listBox = listBox;
	}
	
	public void setSize(int size) {
		this.size = size;
	}
	
	public void setTemplateExpression(Expression templateExpression) {
		this.templateExpression = templateExpression;
	}
}
