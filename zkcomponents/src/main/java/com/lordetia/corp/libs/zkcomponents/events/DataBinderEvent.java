/*
 * A ZK event that also carries a data binder, letting a listener reach the binder of the component
 * that raised it.
 */
package com.lordetia.corp.libs.zkcomponents.events;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zkplus.databind.DataBinder;

public class DataBinderEvent extends Event {

	private static final long serialVersionUID = -8032682488745599224L;
	
	private DataBinder dataBinder;
	
	public DataBinderEvent(String name, Component target, Object data, DataBinder binder) {
		super(name, target, data);
		this.dataBinder = binder;
	}

	public DataBinder getDataBinder() {
		return dataBinder;
	}
	

}
