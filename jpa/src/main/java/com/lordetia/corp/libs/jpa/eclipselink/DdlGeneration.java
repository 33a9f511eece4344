/*
 * Names the table-generation modes, each paired with the text getValue returns, e.g. EXTEND gives
 * "create-or-extend-tables".
 */
package com.lordetia.corp.libs.jpa.eclipselink;

public enum DdlGeneration
{

	CREATE ("create-tables"),
	DROP_AND_CREATE ("drop-and-create-tables"),
	EXTEND ("create-or-extend-tables"),
	NONE ("none");

	private final String value;

	public String getValue ()
	{
		return value;
	}

	private DdlGeneration (final String value)
	{
		this.value = value;
	}

}
