/*
 * Helpers that locate a Mediator among a component's ancestors and deliver events to it.
 */
package com.lordetia.corp.libs.zkcomponents.components.mediator;

import java.security.InvalidParameterException;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;

public class MediatorUtils {

    /**
     * Returns comp itself if it is a Mediator, otherwise the nearest such ancestor, or null if
     * there is none.
     */
    public static Mediator extractMediator(Component comp) {
        while(comp != null && !(comp instanceof Mediator)) {
            comp = comp.getParent();
        }
        return (Mediator) comp;
    }

    public static void forward(Event event, Mediator mediator) {
        if(mediator != null) {
            mediator.mediate(event);
        } else {
        	// With no mediator, the event goes synchronously to its own target.
        	Events.sendEvent(event);
        }
    }
    
    /**
     * Recursively search for a mediator with <code>mediatorId</code> id in parents.
     */
    public static Mediator findMediator(String mediatorId, Component comp) {
    	if(comp == null) {
    		return null;
    	}    	
    	// The lookup is done in the ID space of each component on the way up; a match that is not
    	// a Mediator raises an error instead of continuing.
    	Component fellow = comp.getFellowIfAny(mediatorId);
    	if(fellow != null) {
    		if(fellow instanceof Mediator) {
    			return (Mediator) fellow;
    		} else {
    			throw new InvalidParameterException("Mediator id - " + mediatorId + " is not a valid mediator");
    		}
    	} else {
    		return findMediator(mediatorId, comp.getParent());
    	}    	
    }
    
    private MediatorUtils() { }	
}
