/*
 * Pairs a data value with a mutable editable flag; @ConstructorProperties maps the constructor
 * arguments to the data and editable properties for bean tools.
 */
package com.lordetia.corp.libs.zkcomponents.components.mesh.model;

import java.beans.ConstructorProperties;

public class EditableData<T> {

    private T data;
    private boolean editable;

    public void setData(T data) {
        this.data = data;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public T getData() {
        return data;
    }

    public boolean isEditable() {
        return editable;
    }

    @ConstructorProperties({"data", "editable"})
    public EditableData(T data, boolean editable) {
        this.data = data;
        this.editable = editable;
    }

}
