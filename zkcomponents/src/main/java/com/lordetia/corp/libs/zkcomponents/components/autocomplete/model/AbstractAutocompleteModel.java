/*
 * Keeps the selected items of an autocomplete in a set, runs the subclass's validate before
 * adding, and tells the registered listeners about each change. Every mutator first changes the
 * set and then calls fireSelectionEvent or one of the fireEvent overloads. These call the
 * listeners synchronously, so a listener sees the new selection when it runs. The multiple flag
 * decides whether an add replaces the selection or extends it.
 */
package com.lordetia.corp.libs.zkcomponents.components.autocomplete.model;

import com.lordetia.corp.libs.springzk.spring.ValidationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.zkoss.zul.event.ListDataEvent;

/**
 * Base selection model for autocomplete: keeps the selected items in a set and notifies listeners
 * with SELECTION_CHANGED events when the selection changes. Listeners and selection are transient,
 * so they are not kept when the model is serialized: a deserialized model starts with none.
 */
public abstract class AbstractAutocompleteModel<T> implements AutocompleteModel<T> {

    private static final long serialVersionUID = 2553448162912699107L;
    /**
     * LinkedList keeps the listeners in registration order, and fireEvent calls them in that
     * order.
     */
    private transient List<AutocompleteDataListener> listeners = new LinkedList<AutocompleteDataListener>();
    protected transient Set<T> selection = new HashSet<T>();
    private boolean multiple = false;

    /**
     * defaultReadObject restores only the non-transient multiple flag; the two collections are
     * rebuilt here because otherwise they would be null and every later call would throw
     * NullPointerException.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        listeners = new LinkedList<AutocompleteDataListener>();
        selection = new HashSet<T>();
    }

    @Override
    public Set<T> getSelection() {
        // Callers get a read-only view, so every change has to go through the methods below, which
        // fire the events.
        return Collections.unmodifiableSet(selection);
    }

    @Override
    public void setSelection(Collection<? extends T> selection) {
        // When the new collection holds the same elements, nothing is cleared or fired; for
        // example current {a, b} and input [b, a] give no event.
        if (isSelectionChanged(selection)) {
            this.selection.clear();
            this.selection.addAll(selection);
            if (this.selection.isEmpty()) {
                fireSelectionEvent(null);
            } else {
                // The item passed is whatever the HashSet iterator yields first, so it is not the
                // first element of the input collection.
                fireSelectionEvent(this.selection.iterator().next());
            }
        }
    }

    public boolean isSelected(Object obj) {
        return selection.contains(obj);
    }

    @Override
    public boolean isSelectionEmpty() {
        return selection.isEmpty();
    }

    @Override
    public boolean addToSelection(T obj) {
        try {
            // A ValidationException becomes a VALIDATION_FAILED event carrying its message and a
            // false return, and the selection is left untouched.
            validate(obj);
        } catch (ValidationException e) {
            AutocompleteValidationFailedDataEvent event = new AutocompleteValidationFailedDataEvent(this, e.getMessage());
            fireEvent(event);
            return false;
        }
        // A single selection keeps only the item added last.
        if (!multiple) {
            selection.clear();
        }
        // In single mode the clear above runs first, so adding the item that is already selected
        // returns true and fires again. In multiple mode a duplicate returns false and fires
        // nothing.
        if (selection.add(obj)) {
            fireSelectionEvent(obj);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean addToSelection(T obj, boolean validate) {
        // Same steps as addToSelection(T), except that validation is skipped when validate is
        // false.
        if (validate) {
            try {
                validate(obj);
            } catch (ValidationException e) {
                AutocompleteValidationFailedDataEvent event = new AutocompleteValidationFailedDataEvent(this, e.getMessage());
                fireEvent(event);
                return false;
            }
        }
        if (!multiple) {
            selection.clear();
        }
        if (selection.add(obj)) {
            fireSelectionEvent(obj);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean removeFromSelection(Object obj) {
        // Fires only when an element was actually removed; -1, -1 means that no index range
        // applies.
        if (selection.remove(obj)) {
            fireEvent(ListDataEvent.SELECTION_CHANGED, -1, -1);
            return true;
        }
        return false;
    }

    @Override
    public void clearSelection() {
        // Clearing an already empty selection fires nothing.
        if (!selection.isEmpty()) {
            selection.clear();
            fireEvent(ListDataEvent.SELECTION_CHANGED, -1, -1);
        }
    }

    @Override
    public void setMultiple(boolean multiple) {
        if (this.multiple != multiple) {
            this.multiple = multiple;
            // Every mode change fires once. Switching to single mode with {a, b, c} selected keeps
            // one item, chosen by the set's iteration order, and fires a second time.
            fireEvent(ListDataEvent.SELECTION_CHANGED, -1, -1);
            if (!multiple) {
                if (selection.size() > 1) {
                    T kept = selection.iterator().next();
                    selection.clear();
                    selection.add(kept);
                    fireEvent(ListDataEvent.SELECTION_CHANGED, -1, -1);
                }
            }
        }
    }

    @Override
    public boolean isMultiple() {
        return multiple;
    }

    @Override
    public void addAutocompleteDataListener(AutocompleteDataListener autocompleteDataListener) {
        if (autocompleteDataListener == null) {
            // Rejecting null here means the fireEvent loops never call a null listener.
            throw new NullPointerException();
        } else {
            listeners.add(autocompleteDataListener);
        }
    }

    @Override
    public void removeAutocompleteDataListener(AutocompleteDataListener autocompleteDataListener) {
        listeners.remove(autocompleteDataListener);
    }

    protected void fireEvent(int type, int index0, int index1) {
        AutocompleteDataEvent event = new AutocompleteDataEvent(this, type, index0, index1);
        for (AutocompleteDataListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    /**
     * The event is built without the item, so listeners learn only that the selection changed, not
     * which item changed.
     */
    protected void fireSelectionEvent(T e) {
        fireEvent(ListDataEvent.SELECTION_CHANGED, -1, -1);
    }

    protected void fireEvent(AutocompleteDataEvent event) {
        for (AutocompleteDataListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    /**
     * Different sizes decide at once; otherwise each incoming element must already be selected.
     */
    private boolean isSelectionChanged(Collection<? extends T> selection) {
        if (this.selection.size() != selection.size()) {
            return true;
        }
        for (T e : selection) {
            if (!this.selection.contains(e)) {
                return true;
            }
        }
        return false;
    }
}
