/*
 * Builds a grid of checkboxes, one per model element, in row divs of a set column count, and keeps
 * a caller's collection in step with what is checked. The build runs in afterCompose only once
 * both the model and the values are set; the first setValues call triggers it, and later calls
 * only swap the collection. Each checkbox stores its element in the "data" attribute, and onEvent
 * adds or removes that element from values.
 */
package com.lordetia.corp.libs.zkcomponents.components.panelgrid;

import com.lordetia.corp.libs.util.velocity.VelocityUtils;

import java.util.Collection;
import java.util.HashMap;

import org.zkoss.zk.ui.event.CheckEvent;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModel;

public class CheckGrid extends Div implements AfterCompose, EventListener<CheckEvent> {

    private static final long serialVersionUID = 1753312209324380471L;

    private int columns = 2;
    private ListModel<?> model;
    /**
     * Shared with the caller and changed in place by onEvent.
     */
    private Collection<Object> values;

    private boolean disabled = false;

    private String labelExpression;
    /**
     * Becomes true on the first setValues call, so later calls do not rebuild the grid.
     */
    private boolean valuesSet = false;

    static {
        // Makes the checkbox onCheck event important, so ZK sends it to the server, and has
        // repeated events ignored.
        addClientEvent(Checkbox.class, "onCheck", CE_IMPORTANT | CE_REPEAT_IGNORE);
    }

    public void setValues(Collection<Object> values) {
        this.values = values;
        if (!valuesSet) {
            valuesSet = true;
            afterCompose();
        }
    }

    @Override
    public void afterCompose() {
        // Without values or a model the build is skipped; it runs later from setValues or from
        // the composer. A build replaces the rows of an earlier one.
        if (!valuesSet || model == null) {
            return;
        }
        getChildren().clear();
        int i = 0, j = 0;
        while (i < model.getSize()) {
            final Div div = new Div();
            div.setClass("g-checkgrid");
            // With 5 elements and 2 columns, this loop gives three row divs, and the last one gets
            // a single checkbox.
            for (j = 0; j < columns && i < model.getSize(); j++, i++) {
                final Object data = model.getElementAt(i);

                HashMap<String, Object> map = new HashMap<>();
                map.put("data", data);
                String label = data.toString();
                if (labelExpression != null) {
                    // "#{name}" becomes "$!{data.name}", which Velocity evaluates against the
                    // element stored under "data".
                    label = VelocityUtils.eval(this.labelExpression.replaceAll("#\\{", "\\$!{data."), map);
                }

                final Checkbox checkbox = new Checkbox(label);
                checkbox.setAttribute("data", data);
                checkbox.addEventListener("onCheck", this);
                checkbox.setChecked((values != null) && values.contains(data));
                checkbox.setDisabled(disabled);
                div.appendChild(checkbox);
            }
            // Pads a short last row with empty divs so every row has the same number of cells.
            for (; j < columns; j++) {
                div.appendChild(new Div());
            }
            appendChild(div);
        }
    }

    @Override
    public void onEvent(CheckEvent event) throws Exception {
        final Checkbox checkbox = (Checkbox) event.getTarget();
        final Object data = checkbox.getAttribute("data");

        // Adds only when the element is absent, so the collection does not get duplicates.
        if (checkbox.isChecked() && !values.contains(data)) {
            values.add(data);
        } else if (!checkbox.isChecked()) {
            values.remove(data);
        }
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

    public Collection<Object> getValues() {
        return values;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getLabelExpression() {
        return labelExpression;
    }

    public void setLabelExpression(String labelExpression) {
        this.labelExpression = labelExpression;
    }

}
