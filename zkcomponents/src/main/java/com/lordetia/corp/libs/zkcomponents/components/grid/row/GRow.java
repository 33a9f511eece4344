/*
 * A row whose setLabel appends a new Label child with the given text on each call.
 */
package com.lordetia.corp.libs.zkcomponents.components.grid.row;

import org.zkoss.zul.Label;
import org.zkoss.zul.Row;

public class GRow extends Row {
    private static final long serialVersionUID = -2624072757937841839L;

    public void setLabel(String value) {
        Label label = new Label();
        label.setValue(value);
        label.setParent(this);
    }

}
