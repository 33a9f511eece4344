/*
 * A Div that serves as a filter cell in a column header. setParent picks up the mediator, and
 * afterCompose resolves the field and builds the adapter, either around the single declared child
 * or around a new widget chosen by type. init pads the cell and widens its inputs, and clean is
 * passed on to the adapter.
 */
package com.lordetia.corp.libs.zkcomponents.components.mesh.filter;

import com.lordetia.corp.libs.common.domain.Filter;
import com.lordetia.corp.libs.common.exception.BadProgrammerException;
import com.lordetia.corp.libs.zkcomponents.components.mediator.Mediator;
import com.lordetia.corp.libs.zkcomponents.components.mediator.MediatorUtils;
import com.lordetia.corp.libs.zkcomponents.components.mesh.column.FilteredColumn;

import org.apache.commons.lang.StringUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Columns;
import org.zkoss.zul.Div;
import org.zkoss.zul.Listhead;
import org.zkoss.zul.impl.InputElement;

public class DefaultFilterComponent extends Div implements FilterComponent, AfterCompose {
    private static final long serialVersionUID = -5575367189659991126L;

    private String type = "inner";
    private String field;
    private Filter.Condition condition = Filter.Condition.STARTS_WITH;
    private boolean emptyIsNull = true;
    private boolean normalizable = true;
    private String triggerEvents;
    private Mediator mediator;
    private FilterAdapterFactory filterAdapterFactory = new DefaultFilterAdapterFactory();
    private FilterAdapter filterAdapter;

    @Override
    public void setCondition(final String condition) { this.condition = Filter.Condition.valueOf(condition.toUpperCase()); }

    @Override
    public void setParent(final Component parent) {
        super.setParent(parent);
        // The mediator is recomputed from the new parent each time the cell is attached.
        this.mediator = MediatorUtils.extractMediator(parent);
    }

    @Override
    public void init() {
        resizeFilter();
    }

    @Override
    public void afterCompose() {
        // A field left blank is taken from the enclosing FilteredColumn; outside such a column the
        // field is required.
        if (StringUtils.isBlank(field)) {
            final Component parent = getParent();
            if (parent instanceof FilteredColumn) {
                field = ((FilteredColumn) parent).getField();
            } else {
                throw new BadProgrammerException("Are you silly? 'field' is mandatory!");
            }
        }
        // Trigger events and the other settings must be set before this point, as the text adapter
        // reads them in its constructor.
        if ("inner".equalsIgnoreCase(type)) {
            filterAdapter = filterAdapterFactory.create(getChildren(), this);
        } else {
            // A type-built adapter owns a fresh widget, so it must be attached here; an inner
            // child is already in the tree.
            filterAdapter = filterAdapterFactory.create(type, this);
            filterAdapter.setParent(this);
        }

    }

    @Override
    public void clean() {
        // afterCompose must have run first, or filterAdapter is still null.
        filterAdapter.clean();
    }

    private void resizeFilter() {
        // The cell must be attached to a column; a grandparent other than Columns or Listhead
        // leaves menupopup null.
        final Component grandParent = getParent().getParent();
        String menupopup = null;
        if (grandParent instanceof Columns) {
            menupopup = ((Columns) grandParent).getMenupopup();
        } else if (grandParent instanceof Listhead) {
            menupopup = ((Listhead) grandParent).getMenupopup();
        }

        // A blank or "none" menupopup gives 4px; any other value, such as "auto", gives 20px.
        final String padding = StringUtils.isBlank(menupopup) || "none".equalsIgnoreCase(menupopup) ? "4px" : "20px";
        setStyle("height:1.8em;padding-right:" + padding);

        for (final Component child : getChildren()) {
            if (child instanceof InputElement) {
                ((InputElement) child).setWidth("100%");
            }
        }
    }

    @Override
    public void setType(final String type) { this.type = type; }

    @Override
    public String getType() { return type; }

    @Override
    public void setField(final String field) { this.field = field; }

    @Override
    public String getField() { return field; }

    @Override
    public Filter.Condition getCondition() { return condition; }

    @Override
    public void setEmptyIsNull(final boolean emptyIsNull) { this.emptyIsNull = emptyIsNull; }

    @Override
    public boolean isEmptyIsNull() { return emptyIsNull; }

    @Override
    public void setNormalizable(final boolean normalizable) { this.normalizable = normalizable; }

    @Override
    public boolean isNormalizable() { return normalizable; }

    @Override
    public void setTriggerEvents(final String triggerEvents) { this.triggerEvents = triggerEvents; }

    @Override
    public String getTriggerEvents() { return triggerEvents; }

    @Override
    public Mediator getMediator() { return mediator; }
}
