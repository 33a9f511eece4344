/*
 * Event that the autocomplete model sends when validate rejects an item. It carries no index range
 * (-1, -1) and gives listeners the exception's message.
 */
package com.lordetia.corp.libs.zkcomponents.components.autocomplete.model;

public class AutocompleteValidationFailedDataEvent extends AutocompleteDataEvent {

    /**
     * Listeners can compare the event type with this value to tell a rejection from a selection
     * change.
     */
    public static final int VALIDATION_FAILED = 2;
    public final String validationMessage;

    public AutocompleteValidationFailedDataEvent(final AutocompleteModel<?> model, String validationMessage) {
        super(model, VALIDATION_FAILED, -1, -1);
        this.validationMessage = validationMessage;
    }

    public String getValidationMessage() {
        return validationMessage;
    }

}
