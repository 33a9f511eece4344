/*
 * Records each bean bound through bindBean under its id, in binding order, and exposes them as a
 * read-only map.
 */
package com.lordetia.corp.libs.springzk.spring;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zkplus.databind.AnnotateDataBinder;

/**
 * An AnnotateDataBinder that tells which beans were bound to it, by name.
 */
public class SafeAnnotateDataBinder extends AnnotateDataBinder {

	private static final long serialVersionUID = 3179612876452178711L;

	private final Map<String, Object> bindedBeans = new LinkedHashMap<>();

	public SafeAnnotateDataBinder(Component comp) {
		super(comp);
	}

	@Override
	public void bindBean(String beanid, Object bean) {
		super.bindBean(beanid, bean);
		// Rebinding an id replaces its value but keeps its first position in the map.
		bindedBeans.put(beanid, bean);
	}

	public Map<String, Object> getBindedBeans() {
		// A read-only view over the live map, so later bindings show through it.
		return Collections.unmodifiableMap(bindedBeans);
	}
}
