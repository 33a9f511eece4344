package com.lordetia.corp.libs.zkcomponents.components.window;

import com.lordetia.corp.libs.springzk.spring.SafeAnnotateDataBinder;
import com.lordetia.corp.libs.springzk.spring.ZKValidator;
import com.lordetia.corp.libs.zkcomponents.components.dynamicProperties.DynamicPropertiesHandler;
import com.lordetia.corp.libs.zkcomponents.components.mediator.Mediator;
import com.lordetia.corp.libs.zkcomponents.components.mediator.MediatorUtils;
import com.lordetia.corp.libs.zkcomponents.events.DataBinderEvent;
import com.lordetia.corp.libs.zkcomponents.events.GEvents;

import java.io.InvalidClassException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.spring.SpringUtil;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.KeyEvent;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zk.ui.ext.DynamicPropertied;
import org.zkoss.zkplus.databind.Binding;
import org.zkoss.zkplus.databind.DataBinder;
import org.zkoss.zul.Idspace;
import org.zkoss.zul.Window;

/**
 * A Window that owns a data binder, forwards events to a mediator and closes itself on submit,
 * cancel or any event ending in "andclose".
 */
public class GWindow extends Window implements Mediator, EventListener<Event>, DynamicPropertied, AfterCompose {

	private static final Logger log = LoggerFactory.getLogger(GWindow.class);
	private static final long serialVersionUID = -5203578290853938065L;
	
	private boolean ajaxValidation = false;
	private DataBinder dataBinder;
    private transient ZKValidator validator;
	private String mediatorId = null;
	private Mediator mediator = null;
	private DynamicPropertiesHandler dynamicPropertiesHandler = new DynamicPropertiesHandler(this);
	
    /**
     * open modal a Window.<br>
     * src is parsed and a window is extracted and the method 'doModal' is called to it.
     * 
     * @param src page source to get a Window from
     */
    public static void doModal(String src) {
        doModal(src, null);
    }
	
	/**
     * open modal a Window.<br>
     * src is parsed and a window is extracted and the method 'doModal' is called to it.
     * 
     * @param src page source to get a Window from
     */
    @SneakyThrows
    public static void doModal(String src, Map<?, ?> parameters) {
    	// dialog
    	try {
    		// A UiException is only logged, so a bad src leaves no dialog and no error reaches the
    		// caller.
    		Component result = Executions.createComponents(src, null, parameters);
    		if (result instanceof Idspace) { // the window is wrapped in an Idspace
    			// Only the first child is checked; a Window placed deeper inside the Idspace is
    			// rejected.
    			result = result.getFirstChild();
    		}
            
    		if (result instanceof Window) {
                Window dialog = (Window) result;
                dialog.doModal();
                return;
            }
    		
            // SneakyThrows rethrows this checked exception without declaring it, so callers see it
            // unchecked.
            throw new InvalidClassException("Src parent component must be a Window.");
            
        } catch (UiException e) {
            log.debug("Error creating window", e);
        }
	}
    
	/**
	 * init the validator and listen to close and cancel events
	 * 
	 */
	public GWindow() {
		// init validator
		this.validator = (ZKValidator) SpringUtil.getBean(ZKValidator.BEAN_NAME, ZKValidator.class);
		// add events
		this.addEventListener(Events.ON_CLOSE, this);
		// Both close and cancel are routed through onEvent, which turns them into a mediated
		// cancel.
		this.addEventListener(Events.ON_CANCEL, this);
	}
	
	/**
	 * set a mediator id
	 * @param mediatorId to set
	 * 
	 */
	public void setMediator(String mediatorId) {
		this.mediatorId = mediatorId;
	}
	
	@Override
	public void onEvent(Event event) {
		if (event instanceof KeyEvent && Events.ON_CANCEL.equals(event.getName())) {
			event.stopPropagation(); // keep the escape key event from reaching the window
			// Escape and the close button both reach the mediator as a cancel event without data,
			// and so both detach the window.
			this.mediate(new Event(Events.ON_CANCEL));
		} else if (Events.ON_CLOSE.equals(event.getName())) {
			this.mediate(new Event(Events.ON_CANCEL));
		} else if (GEvents.ON_LOAD_ON_SAVE.equals(event.getName())) {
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
			// The lookup happens only once: clearing the id makes later calls reuse the cached
			// mediator.
			this.mediator = MediatorUtils.findMediator(this.mediatorId, this);
			this.mediatorId = null;
		}
		
        // arguments...
        Map<String, Object> arguments = new HashMap<>();
        
        Object eventData = event.getData();
        
        if (eventData instanceof Map) {
            arguments.putAll(((Map<String, ?>) eventData));
        } else if (eventData != null) {
            // Unlike BindingRegion, null data adds no "data" key here.
            arguments.put("data", eventData);
        }
		
        for (Map.Entry<String, Object> dynamicProperty : this.dynamicPropertiesHandler.getDynamicProperties().entrySet()) {
        	// Keys from the event data take precedence over dynamic properties.
        	if (!arguments.containsKey(dynamicProperty.getKey())) {
        		arguments.put(dynamicProperty.getKey(), dynamicProperty.getValue());	
        	}
		}
            
        // send forward event
        Event forwardEvent = new DataBinderEvent(event.getName(), this, arguments, this.dataBinder);
		MediatorUtils.forward(forwardEvent, this.mediator);
		
		// The window is detached only after forwarding, so the mediator still sees the window
		// attached.
		if (GEvents.ON_SUBMIT.equals(event.getName())) {
			this.detach(); // close session window
		} else if (Events.ON_CANCEL.equals(event.getName())) {
			this.detach(); // close session window
		} else if (event.getName().toLowerCase().endsWith("andclose")) { // andClose support...
			this.detach(); // close session window
		}
	}
	
	@Override
	public void afterCompose() {
        // Dynamic properties are bound before loadAll so the first load can resolve them.
        this.dataBinder = new SafeAnnotateDataBinder(this);
        setAttribute("binder", this.dataBinder);
        
        for (Map.Entry<String, Object> dynamicProperty : this.dynamicPropertiesHandler.getDynamicProperties().entrySet()) {
        	this.dataBinder.bindBean(dynamicProperty.getKey(), dynamicProperty.getValue());
        	this.setAttribute(dynamicProperty.getKey(), dynamicProperty.getValue());
		}
        
        this.dataBinder.loadAll();
        
        if (this.ajaxValidation) {
            Collection<Binding> bindings = this.dataBinder.getAllBindings();
            for (Binding binding : bindings) {
                // Only components bound at compose time are validated on load-on-save.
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
