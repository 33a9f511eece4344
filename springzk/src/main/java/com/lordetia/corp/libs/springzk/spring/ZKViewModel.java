package com.lordetia.corp.libs.springzk.spring;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.AopContext;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;

/**
 * Base class for ZK components to retrieve model values from the current context.
 * 
 * Each argument of the current execution is injected through a setter named after it or,
 * if there is no such setter, directly into the field with the same name.
 */
public class ZKViewModel {
	
	private static final Logger log = LoggerFactory.getLogger(ZKViewModel.class);
	
	private ZKViewModel self;
	
	/**
	 * Injects execution arguments into this view model, preferring the Spring AOP proxy so setter
	 * calls go through its advice.
	 */
	public void doBeforeComposeChildren(Component comp) {
		try {
			// Try loading proxy context
			self = (ZKViewModel) AopContext.currentProxy();
		} catch (IllegalStateException e) {
			// If not present, don't worry
			self = this;
		}
		
		try {
			// Reflection method to get all the values from current request context
			Class<?> clazz = self.getClass();
			for (Map.Entry<?, ?> entry : Executions.getCurrent().getArg().entrySet()) {
				// The setter is looked up by the exact runtime class of the value, so a setter
				// declared with a supertype parameter is not found and the field is set directly. A
				// null value goes to the setter of that name, whatever its parameter.
				Method method = ReflectionUtils.findMethod(clazz, "set"+StringUtils.capitalize((String) entry.getKey()),
						entry.getValue() == null ? null : new Class<?>[] {entry.getValue().getClass()});
				if (method != null) {
					ReflectionUtils.makeAccessible(method);
					ReflectionUtils.invokeMethod(method, self, new Object[] {entry.getValue()});
				} else {
					Field field = ReflectionUtils.findField(clazz, (String) entry.getKey());
					if (field != null) {
						ReflectionUtils.makeAccessible(field);
						ReflectionUtils.setField(field, self, entry.getValue());
					}
				}
			}
		} catch (RuntimeException e) {
			log.trace("Error setting model entries into composer.", e);
		}  catch (Exception e) {
			log.trace("Model not found in current context. Probably not in a request scope.", e);
		}
	}
	
	public void doAfterCompose(Component comp) {
		
	}
}
