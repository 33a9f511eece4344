/*
 * A select event with its own type, built from a name, a target and the set of selected items.
 */
package com.lordetia.corp.libs.zkcomponents.events;

import java.util.Set;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.SelectEvent;

public class MeshSelectEvent<T extends Component, E> extends SelectEvent<T, E> {

	private static final long serialVersionUID = -8032682488745599224L;

	public MeshSelectEvent(String name, Component target, Set<T> selectedItems) {
		super(name, target, selectedItems);
	}
	
}
