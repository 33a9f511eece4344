/*
 * Makes a ZK button that, when clicked, builds an event under a configurable name and forwards it
 * to a mediator, optionally after an OK/Cancel message box. The mediator is taken from the parent
 * in setParent, or is looked up by id on the first click when setMediator was called. Values set
 * through the DynamicPropertied methods are kept in a DynamicPropertiesHandler, and their map
 * becomes the data of the forwarded event.
 */
package com.lordetia.corp.libs.zkcomponents.components.button;

import com.lordetia.corp.libs.zkcomponents.components.dynamicProperties.DynamicPropertiesHandler;
import com.lordetia.corp.libs.zkcomponents.components.mediator.Mediator;
import com.lordetia.corp.libs.zkcomponents.components.mediator.MediatorUtils;
import com.lordetia.corp.libs.zkcomponents.components.messagebox.MessageBoxType;

import java.beans.ConstructorProperties;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.MouseEvent;
import org.zkoss.zk.ui.ext.DynamicPropertied;
import org.zkoss.zul.Button;
import org.zkoss.zul.Messagebox;

public class GButton extends Button implements EventListener<MouseEvent>, DynamicPropertied {

    private static final long serialVersionUID = -2509485650282386835L;
    private static final Logger log = LoggerFactory.getLogger(GButton.class);
    private Mediator mediator = null;
    private String mediatorId = null;
    /**
     * With this default name and no mediator, a click forwards nothing.
     */
    private String eventName = "onClick";
    private boolean confirmation = false;
    /**
     * Confirmation starts off; setting the message or the title turns it on.
     */
    private String confirmationMsg = "Are you sure to save?";
    private String confirmationTitle = "Confirm Dialog";
    private MessageBoxType confirmationType = MessageBoxType.INFO;
    private DynamicPropertiesHandler dynamicPropertiesHandler = new DynamicPropertiesHandler(this);

    public GButton() {
        // The button listens to its own clicks, so each click reaches onEvent below.
        addEventListener("onClick", this);
    }

    public GButton(String label) {
        super(label);
        addEventListener("onClick", this);
    }

    public GButton(String label, String image) {
        super(label, image);
        addEventListener("onClick", this);
    }

    @Override
    public void setParent(Component parent) {
        super.setParent(parent);
        // The mediator is recomputed each time the parent changes; a pending mediatorId still
        // replaces it on the next click.
        this.mediator = MediatorUtils.extractMediator(parent);
    }

    public void setEventName(String eventName) {
        // Surrounding spaces are trimmed so the name compares equal to "onClick"; a null name
        // throws NullPointerException.
        this.eventName = eventName.trim();
    }

    public void setMediator(String mediatorId) {
        this.mediatorId = mediatorId;
    }

    public void setConfirmationMsg(String confirmationMsg) {
        this.confirmation = true;
        this.confirmationMsg = confirmationMsg;
    }

    public void setConfirmationTitle(String confirmationTitle) {
        this.confirmation = true;
        this.confirmationTitle = confirmationTitle;
    }

    public void setConfirmationType(String confirmationType) {
        // The name is upper-cased first, so "warning" matches WARNING; an unknown name throws
        // IllegalArgumentException.
        this.confirmationType = MessageBoxType.valueOf(confirmationType.toUpperCase());
    }

    @Override
    public void onEvent(MouseEvent event) {
        // The id is resolved only once. Clearing it makes later clicks reuse the mediator found
        // here, until setParent replaces it.
        if (this.mediatorId != null) {
            this.mediator = MediatorUtils.findMediator(this.mediatorId, this);
            this.mediatorId = null;
        }
        log.debug("onEvent - " + event.getName());
        // Forwarding happens when a mediator is known or a custom event name is set; in the second
        // case forward may receive a null mediator.
        if ((this.mediator != null) || (!"onClick".equals(this.eventName))) {
            Event thrownEvent = new org.zkoss.zk.ui.event.Event(this.eventName, this, this.dynamicPropertiesHandler.getDynamicProperties());
            if (this.confirmation) {
                // With confirmation on, forwarding waits for ConfirmationListener and happens only
                // when the user presses OK.
                Messagebox.show(this.confirmationMsg, this.confirmationTitle,
                        Messagebox.OK | Messagebox.CANCEL,
                        this.confirmationType.getIcon(),
                        new ConfirmationListener(thrownEvent));
            } else {
                MediatorUtils.forward(thrownEvent, this.mediator);
            }
        }
    }

    public String getEventName() {
        return this.eventName;
    }

    public void setConfirmation(boolean confirmation) {
        this.confirmation = confirmation;
    }

    @Override
    public boolean hasDynamicProperty(String name) {
        return this.dynamicPropertiesHandler.hasDynamicProperty(name);
    }

    @Override
    public Object getDynamicProperty(String name) {
        return this.dynamicPropertiesHandler.getDynamicProperty(name);
    }

    @Override
    public void setDynamicProperty(String name, Object value) throws WrongValueException {
        this.dynamicPropertiesHandler.setDynamicProperty(name, value);
    }

    public Map<String, Object> getDynamicProperties() {
        return this.dynamicPropertiesHandler.getDynamicProperties();
    }

    private class ConfirmationListener implements EventListener<org.zkoss.zk.ui.event.Event> {

        private org.zkoss.zk.ui.event.Event thrownEvent;

        @Override
        public void onEvent(org.zkoss.zk.ui.event.Event event) {
            // Any other button answer ends here without forwarding. The mediator is read when the
            // answer arrives, not when the click happened.
            if (event.getName().equals("onOK")) {
                MediatorUtils.forward(this.thrownEvent, GButton.this.mediator);
            }
        }

        @ConstructorProperties({"thrownEvent"})
        public ConfirmationListener(org.zkoss.zk.ui.event.Event thrownEvent) {
            this.thrownEvent = thrownEvent;
        }
    }
}
