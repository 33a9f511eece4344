/*
 * Calls a controller's handler method with arguments drawn from a ZK event. init indexes each
 * injected EventAdapter by the event class names it declares, and must run before invoke. invoke
 * picks the adapter for the event's exact class name, builds an EventData, and fills each
 * parameter by its @EventParam name or else by type; with no matching adapter the event itself is
 * the only argument.
 */
package com.lordetia.corp.libs.springzk.events.adapters;

import com.lordetia.corp.libs.springzk.events.EventParam;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.zkoss.zk.ui.event.Event;

@Component
public class EventMethodAdapter {

	@Autowired
	List<EventAdapter> adapters;

	private Map<String, EventAdapter> adaptersMap;
	
	@PostConstruct
	public void init() {
		adaptersMap = new HashMap<String, EventAdapter>();
		for (EventAdapter adapter : adapters) {
			String[] compatibleClasses = adapter.getCompatibleClasses();
			if (compatibleClasses != null) {
				for (String className : compatibleClasses) {
					// A class name declared by two adapters maps to whichever comes later in the
					// injected list.
					adaptersMap.put(className, adapter);
				}
			}
		}
	}
	
	public void invoke(Object controller, Method method, Event event) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// Matching uses the exact class name, so an event subclass that no adapter lists takes the
		// fallback path.
		EventAdapter adapter = adaptersMap.get(event.getClass().getName());
		if (adapter != null) {
			EventData data = adapter.extractData(event);
			Object[] params = new Object[method.getParameterTypes().length];
			
			int i = 0; 
			Annotation[][] annotations = method.getParameterAnnotations();
			for (Class<?> clazz : method.getParameterTypes()) {
				// En principio el valor pudiera ser null
				EventParam eventParam = null;
				for (Annotation annotation : annotations[i]) {
					if (annotation instanceof EventParam) {
	                    eventParam = (EventParam) annotation;
					}
				}
				// Solo ponemos en el parametro un valor del mismo tipo;
				// sin @EventParam vamos a la búsqueda tradicional por clase
				Object obj = null;
				if (eventParam != null && !eventParam.value().isEmpty()) {
					obj = data.get(eventParam.value());
					if (obj != null && !clazz.isAssignableFrom(obj.getClass())) {
						obj = null;
					}
				} else {
					// A blank name counts as no name, and this lookup throws when several stored
					// values fit the parameter type.
					obj = data.get(clazz);
				}
				params[i] = obj;
				i++;
			}
			method.invoke(controller, params);
		} else {
			method.invoke(controller, event);
		}
	}
}
