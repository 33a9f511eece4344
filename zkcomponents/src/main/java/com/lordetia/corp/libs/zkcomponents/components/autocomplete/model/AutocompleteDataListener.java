package com.lordetia.corp.libs.zkcomponents.components.autocomplete.model;

/**
 * Gets every event fired by the model.
 */
public interface AutocompleteDataListener {

    /**
     * Called when the autocomplete data has changed.
     *
     * @param event the event.
     */
    public void onEvent(AutocompleteDataEvent event);
}
