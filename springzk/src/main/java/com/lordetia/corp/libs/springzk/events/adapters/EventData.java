/*
 * Holds the values taken from one event in two ways: by name, where a later put under the same
 * name replaces the earlier value, and by exact runtime class, where each class keeps a list
 * without equal repeats.
 */
package com.lordetia.corp.libs.springzk.events.adapters;

import com.lordetia.corp.libs.common.exception.BadProgrammerException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventData {

	private Map<String, Object> valuesForName = new HashMap<String, Object>();
	private Map<Class<?>, List<Object>> valuesForClass = new HashMap<Class<?>, List<Object>>();
	
	public EventData() {
	}

	public void put(Class<?> clazz, Object object) {
		List<Object> list = valuesForClass.get(clazz);
		if (list == null) {
			list = new LinkedList<Object>();
			valuesForClass.put(clazz, list);
		}
		// Equality decides repeats, so a value and a previous value both equal to "x" leave one
		// String entry.
		if (!list.contains(object)) {
			list.add(object);
		}
	}
	
	public void put(String name, Class<?> clazz, Object object) {
		valuesForName.put(name, object);
		put(clazz, object);
	}
	
	public boolean contains(String name) {
		return valuesForName.containsKey(name);
	}
	
	public Object get(String key) {
		return valuesForName.get(key);
	}
	
	public Object get(Class<?> clazz) {
		
		List<Object> list = valuesForClass.get(clazz);
		// A class holding more than one value falls through to the scan below, which then finds at
		// least two matches.
		if (list != null && list.size() == 1) {
			return list.get(0);
		}
		
		Object foundObject = null;
	
		for (List<Object> listOfObjects : valuesForClass.values()) {
			for (Object object : listOfObjects) {
				if (object != null && clazz.isAssignableFrom(object.getClass())) {
					if (foundObject == null) {
						foundObject = object;
					} else {
						// With "a" and "b" stored as Strings, asking for String or Object matches
						// both and throws here instead of picking one.
						throw new BadProgrammerException("Fellow, You must annotate the parameters with @EventParam(\"paramName\")! Stupid!");
					}
				}
			}
		}
		return foundObject;
	}
}
