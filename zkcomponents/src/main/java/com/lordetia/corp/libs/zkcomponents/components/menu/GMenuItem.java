/*
 * Menu item that can require the user to confirm a click. When confirmation is on, onEvent stops
 * the original click and shows an OK/Cancel message box; on OK, ConfirmationListener sends the
 * click again as a ForwardEvent with the same name and target. onEvent lets ForwardEvents through,
 * so the confirmed click reaches the remaining listeners without prompting again.
 */
package com.lordetia.corp.libs.zkcomponents.components.menu;

import com.lordetia.corp.libs.zkcomponents.components.messagebox.MessageBoxType;

import java.beans.ConstructorProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Messagebox;

@SuppressWarnings("serial")
public class GMenuItem extends Menuitem implements EventListener<Event> {

	private static final Logger log = LoggerFactory.getLogger(GMenuItem.class);
	
	private static final long serialVersionUID = 8123847472051764996L;

	/**
	 * Keeps the stopped click so it can be replayed once the user answers.
	 */
	private class ConfirmationListener implements EventListener<Event>{
		private Event thrownEvent;
		
		@ConstructorProperties("thrownEvent")
		public ConfirmationListener(Event thrownEvent) {
			this.thrownEvent = thrownEvent;
		}

		public void onEvent(Event confirmationEvent) {
			// Cancel or closing the box drops the click.
			if(confirmationEvent.getName().equals("onOK")) {
				Events.sendEvent(new ForwardEvent(thrownEvent.getName(), 
						thrownEvent.getTarget(), 
						thrownEvent));
			}
		}
		
	}
	
	private boolean confirmation = false;
	
	private String confirmationMsg = "Are you sure to save?";
	
	private String confirmationTitle = "Confirm Dialog";
	
	private MessageBoxType confirmationType = MessageBoxType.INFO;
	
	public GMenuItem() {
		// The item listens to its own clicks from construction on, so no setup call is needed.
		addEventListener(Events.ON_CLICK,this);
	}

	public void onEvent(Event event) {
		log.debug("onEvent - " + event.getName());
		// se parar quando paramos de mediar o evento 
		if(Events.ON_CLICK.equals(event.getName().trim()) && !(event instanceof ForwardEvent)) {
			// A plain click goes on to the item's other listeners as it is.
			if(confirmation) {
				// Stops the remaining listeners from acting on this click until the user confirms.
				event.stopPropagation();
				Messagebox.show(confirmationMsg, confirmationTitle, (Messagebox.OK + Messagebox.CANCEL), confirmationType.getIcon(), new ConfirmationListener(event));
			}
		}
	}
	
	/**
	 * Setting the message or title turns confirmation on; a later setConfirmation(false) turns it
	 * off again.
	 */
	public void setConfirmationMsg(String confirmationMsg) {
		this.setConfirmation(true);
		this.confirmationMsg = confirmationMsg;
	}
	
	public void setConfirmationTitle(String confirmationTitle) {
		this.setConfirmation(true);
		this.confirmationTitle = confirmationTitle;
	}
	
	public void setConfirmation(boolean confirmation) {
		this.confirmation = confirmation;
	}
}
