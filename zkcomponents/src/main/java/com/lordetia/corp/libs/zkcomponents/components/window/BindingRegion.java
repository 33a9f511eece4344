/*
 * A div-based region that builds an annotation data binder over its children once they are
 * composed and passes events on to a mediator. afterCompose creates the binder, exposes each
 * dynamic property both as a bound bean and as a component attribute, then loads all bindings.
 * When ajax validation is on, afterCompose also registers this region for the load-on-save event
 * on every bound component, and onEvent hands those events to the validator taken from Spring.
 * mediate finds the mediator by id on first use, merges event data with dynamic properties, and
 * forwards a DataBinderEvent carrying the binder.
 */
package com.lordetia.corp.libs.zkcomponents.components.window;

import com.lordetia.corp.libs.springzk.spring.SafeAnnotateDataBinder;
import com.lordetia.corp.libs.springzk.spring.ZKValidator;
import com.lordetia.corp.libs.zkcomponents.components.dynamicProperties.DynamicPropertiesHandler;
import com.lordetia.corp.libs.zkcomponents.components.mediator.Mediator;
import com.lordetia.corp.libs.zkcomponents.components.mediator.MediatorUtils;
import com.lordetia.corp.libs.zkcomponents.events.DataBinderEvent;
import com.lordetia.corp.libs.zkcomponents.events.GEvents;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.spring.SpringUtil;
import org.zkoss.zk.ui.IdSpace;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zk.ui.ext.DynamicPropertied;
import org.zkoss.zkplus.databind.Binding;
import org.zkoss.zkplus.databind.DataBinder;
import org.zkoss.zul.Div;

public class BindingRegion extends Div implements Mediator, EventListener<Event>, AfterCompose, IdSpace, DynamicPropertied {

	private static final Logger log = LoggerFactory.getLogger(BindingRegion.class);
	private static final long serialVersionUID = 9173188265644442884L;
	
	private boolean ajaxValidation = false;
	private DataBinder dataBinder;
    /**
     * Taken from the Spring context in the constructor; transient, so it is left out of
     * serialization.
     */
    private transient ZKValidator validator;
	/**
	 * Holds the id only until the next mediate call, which resolves it into the mediator field and
	 * then clears it.
	 */
	private String mediatorId = null;
	private Mediator mediator = null;
	private DynamicPropertiesHandler dynamicPropertiesHandler = new DynamicPropertiesHandler(this);
	
	/**
	 * set Id space
	 * 
	 */
	public BindingRegion() {
		setAttribute("z$is", Boolean.TRUE);
		this.validator = (ZKValidator) SpringUtil.getBean(ZKValidator.BEAN_NAME, ZKValidator.class);
	}
	
	/**
	 * set a mediator id
	 * @param mediatorId to set
	 * 
	 */
	public void setMediator(String mediatorId) {
		// Only stores the id; the lookup waits until mediate runs, and calling this again causes a
		// fresh lookup on the next mediate.
		this.mediatorId = mediatorId;
	}
	
	@Override
	public void onEvent(Event event) {
		if (GEvents.ON_LOAD_ON_SAVE.equals(event.getName())) {
			// This region is registered only for this event name, in afterCompose, so other events
			// pass through untouched.
			this.validator.validate(event);
		}
	}
	
	/**
	 * Forwards the specified event to the mediator. 
	 * 
	 * @param event to forward
	 */
	@Override
	public void mediate(Event event) {
		log.debug("mediate - " + event.getName());
		// Lookup at the first time
		if (this.mediatorId != null) {
			this.mediator = MediatorUtils.findMediator(this.mediatorId, this);
			this.mediatorId = null;
		}
		
        // arguments...
        Map<String, Object> arguments = new HashMap<>();
        
        Object eventData = event.getData();
        
        // Map data is spread into the arguments, and anything else, including null, goes under the
        // key "data". For example, data {id=5} gives {id=5}, while data "x" gives {data=x}.
        if (eventData instanceof Map) {
            arguments.putAll(((Map<String, ?>) eventData));
		} else {
            arguments.put("data", eventData);
        }
		
        // Dynamic properties only fill keys that are still missing, so event data wins. If the
        // event brings mode=edit and the property is mode=view, edit is kept.
        for (Map.Entry<String, Object> dynamicProperty : this.dynamicPropertiesHandler.getDynamicProperties().entrySet()) {
        	if (!arguments.containsKey(dynamicProperty.getKey())) {
        		arguments.put(dynamicProperty.getKey(), dynamicProperty.getValue());	
        	}
		}
            
        // send forward event
        Event forwardEvent = new DataBinderEvent(event.getName(), this, arguments, this.dataBinder);
		// The forwarded event keeps the original name, targets this region, and carries the merged
		// arguments plus the binder, which is null if afterCompose has not run yet.
		MediatorUtils.forward(forwardEvent, this.mediator);
		
	}
	
	@Override
	public void afterCompose() {
        // Built here rather than in the constructor so that the children exist when the binder
        // scans them; the "binder" attribute lets them reach it.
        this.dataBinder = new SafeAnnotateDataBinder(this);
        setAttribute("binder", this.dataBinder);
        
        // Each property is registered before loadAll so that binding expressions naming it can
        // resolve when values are loaded.
        for (Map.Entry<String, Object> dynamicProperty : this.dynamicPropertiesHandler.getDynamicProperties().entrySet()) {
        	this.dataBinder.bindBean(dynamicProperty.getKey(), dynamicProperty.getValue());
        	this.setAttribute(dynamicProperty.getKey(), dynamicProperty.getValue());
		}
        
        this.dataBinder.loadAll();
        
        // Checked only once, here, so setAjaxValidation must be called before composition ends to
        // have any effect.
        if (this.ajaxValidation) {
            Collection<Binding> bindings = this.dataBinder.getAllBindings();
            for (Binding binding : bindings) {
                binding.getComponent().addEventListener(GEvents.ON_LOAD_ON_SAVE, this);
            }
        }
    }

	
	public void setAjaxValidation(boolean ajaxValidation) {
		this.ajaxValidation = ajaxValidation;
	}	

	@Override
	public boolean hasDynamicProperty(String name) {
		return this.dynamicPropertiesHandler.hasDynamicProperty(name);
	}

	@Override
	public Object getDynamicProperty(String name) {
		return this.dynamicPropertiesHandler.getDynamicProperty(name);
	}

	@Override
	public void setDynamicProperty(String name, Object value) throws WrongValueException {
		this.dynamicPropertiesHandler.setDynamicProperty(name, value);
	}

	public Map<String, Object> getDynamicProperties() {
		return this.dynamicPropertiesHandler.getDynamicProperties();
	}
}
