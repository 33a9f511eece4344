package com.lordetia.corp.projects.optimus.enums;

/**
 * How a run of a process definition ended.
 */
public enum ExecutionResult {
	/**
	 * There are only two outcomes, so a switch over them needs no third case.
	 */
	OK, KO
}
