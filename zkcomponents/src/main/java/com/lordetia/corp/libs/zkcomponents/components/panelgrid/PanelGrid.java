/*
 * Holds a column count, two by default, and a list model as component properties; afterCompose
 * does nothing, so no children are built from them.
 */
package com.lordetia.corp.libs.zkcomponents.components.panelgrid;

import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModel;

public class PanelGrid extends Div implements AfterCompose {

    private static final long serialVersionUID = 1753312209324380471L;

    private int columns = 2;
    private ListModel<?> model;

    @Override
    public void afterCompose() {

    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public ListModel<?> getModel() {
        return model;
    }

    public void setModel(ListModel<?> model) {
        this.model = model;
    }

}
