/*
 * A grid column that carries a field name, an ordering key and an optional filter component. init
 * fills a blank tooltip with the label, and it accepts at most one child, which must be a
 * FilterComponent and is initialised there. Hiding the column clears its filter. getOrderBy falls
 * back to the field name when no ordering key is set.
 */
package com.lordetia.corp.libs.zkcomponents.components.grid.column;

import com.lordetia.corp.libs.common.exception.BadProgrammerException;
import com.lordetia.corp.libs.zkcomponents.components.mesh.column.FilteredColumn;
import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.FilterComponent;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Column;

public class GColumn extends Column implements FilteredColumn {

    private static final long serialVersionUID = -2766185470239411261L;
    private String field;
    private String orderBy;
    private FilterComponent filterComponent;
    
    public void init() {
        if (StringUtils.isBlank(getTooltiptext())) {
            setTooltiptext(getLabel());
        }

        // No children means no filter; one child must be a filter; two or more always throw.
        List<Component> children = getChildren();
        if (children.size() == 1) {
            if (children.get(0) instanceof FilterComponent) {            
                this.filterComponent = (FilterComponent) children.get(0);
                this.filterComponent.init();
            } else {
                throw new BadProgrammerException("Child not allowed");
            }
        } else if (children.size() > 1) {
            throw new BadProgrammerException("Child not allowed");
        }
    }
    
    public boolean setVisible(boolean visible) {
        // The filter is cleaned only when the column is hidden, so a hidden column leaves no
        // active filter behind.
        if (!visible && filterComponent != null) {
            filterComponent.clean();
        }
        return super.setVisible(visible);
    }
    
    public String getOrderBy() {
        // The fallback is stored, so later setField calls no longer affect ordering until
        // setOrderBy is called: with field "name" and no orderBy, the first call returns "name"
        // and keeps it.
        if (StringUtils.isBlank(orderBy)) {
            orderBy = field;
        }            
        return orderBy;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getField() {
        return field;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public FilterComponent getFilterComponent() {
        return this.filterComponent;
    }
}
