package com.lordetia.corp.projects.optimus.services.processor;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A parameter that a processor expects: its name, and whether its value is text or names another
 * process definition.
 */
@Getter
@AllArgsConstructor
public class ParameterInfo {

	/**
	 * A RELATION value holds the name of another process definition; a STRING value is plain text.
	 */
	public enum ParameterType {
		STRING, RELATION
	}

	private final String name;
	private final ParameterType parameterType;
}
