/*
 * Holds dynamic properties for one component. Each set stores the value in this handler's map and
 * also as an attribute on the component, so both places see it. The has and get methods read only
 * the map, so attributes set on the component by other means are not seen here.
 */
package com.lordetia.corp.libs.zkcomponents.components.dynamicProperties;

import java.beans.ConstructorProperties;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.ext.DynamicPropertied;

public class DynamicPropertiesHandler implements DynamicPropertied, Serializable {

	private static final long serialVersionUID = 3500653017293525190L;

	/**
	 * A HashMap, so there is no order and null values are kept. hasDynamicProperty is true for a
	 * name stored with null.
	 */
	private Map<String, Object> dynamicPropertiesMap = new HashMap<>();

	private final Component component;

	@Override
	public boolean hasDynamicProperty(String name) {
		return dynamicPropertiesMap.containsKey(name);
	}

	@Override
	public Object getDynamicProperty(String name) {
		return dynamicPropertiesMap.get(name);
	}

	@Override
	public void setDynamicProperty(String name, Object value) throws WrongValueException {
		dynamicPropertiesMap.put(name, value);
		component.setAttribute(name, value);
	}

	public Map<String, Object> getDynamicProperties() {
		// Returns the live map. Entries put through it are not copied to the component's
		// attributes.
		return dynamicPropertiesMap;
	}

	/**
	 * Names the constructor parameter "component" for bean tools that match properties to
	 * arguments.
	 */
	@ConstructorProperties({ "component" })
	public DynamicPropertiesHandler(Component component) {
		this.component = component;
	}

}
