package com.lordetia.corp.libs.zkcomponents.components.autocomplete.model;

/**
 * A change in an autocomplete model: its type and the indexes it concerns (-1 when none).
 */
public class AutocompleteDataEvent {

    private final AutocompleteModel<?> model;
    private final int type;
    private final int index0;
    private final int index1;

    public AutocompleteDataEvent(final AutocompleteModel<?> model, int type, int index0, int index1) {
        this.model = model;
        this.type = type;
        this.index0 = index0;
        this.index1 = index1;
    }

    /**
     * The raw type lets callers use getSelection as a collection of Object.
     */
    @SuppressWarnings("rawtypes")
    public AutocompleteModel getModel() {
        return model;
    }

    public int getType() {
        return type;
    }

}
