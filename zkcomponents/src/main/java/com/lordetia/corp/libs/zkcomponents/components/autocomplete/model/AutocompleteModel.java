package com.lordetia.corp.libs.zkcomponents.components.autocomplete.model;

import com.lordetia.corp.libs.springzk.spring.ValidationException;

import java.io.Serializable;
import java.util.List;

import org.zkoss.zul.ext.Selectable;

/**
 * Model behind an autocomplete component: it gives suggestions, creates typed values, validates
 * and tracks the selection.
 */
public interface AutocompleteModel<E> extends Selectable<E>, Serializable {

    /**
     * The suggestions when using autocomplete
     *
     * @param token
     * @return a Collection of elements that starts with <tt>token</tt>
     */
    public List<E> suggest(String token);

    /**
     * This is for the <tt>autocreate</tt> feature. It is suggested to use this method at least if you want to be able
     * to handle this feature.
     *
     * @param newItem Que String que definió el usuario como nuevo valor
     * @return Nueva instancia de un datamodel que terminará de ingresar en el modelo
     */
    public E createInstance(String newItem);

    /**
     * Adds an Object to the selection.
     *
     * @param obj
     * @param validate whether <tt>obj</tt> is validated before being added
     * @return true if the object was added, false it it was not
     */
    public boolean addToSelection(E obj, boolean validate);

    /**
     * Verifica si la selección de Autocomplete es correcta.<br><br>
     * Si es incorrecta, debe lanzar ValidationException
     *
     * @param selected
     * @throws ValidationException
     */
    public void validate(E selected) throws ValidationException;

    /**
     * Adds an `AutocompleteDataListener.
     *
     * @param autocompleteDataListener the listener to be added.
     * @throws NullPointerException if listener is null.
     */
    public void addAutocompleteDataListener(AutocompleteDataListener autocompleteDataListener);

    /**
     * Removes an `AutocompleteDataListener.
     *
     * @param autocompleteDataListener the listener to be removed.
     */
    public void removeAutocompleteDataListener(AutocompleteDataListener autocompleteDataListener);
}
