/*
 * Listbox column that can carry a single filter component and provides its field and ordering key.
 * Its head calls init after composition. init defaults the tooltip to the label, requires that the
 * column have either no child or exactly one FilterComponent child, and initialises that filter.
 * Hiding the column clears the filter.
 */
package com.lordetia.corp.libs.zkcomponents.components.listbox.header;

import com.lordetia.corp.libs.common.exception.BadProgrammerException;
import com.lordetia.corp.libs.zkcomponents.components.mesh.column.FilteredColumn;
import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.FilterComponent;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listheader;

public class GListHeader extends Listheader implements FilteredColumn {

  private static final long serialVersionUID = 4301586117542012211L;

  private String field;
  private String orderBy;
  private FilterComponent filterComponent;

  public void init() {

    if (StringUtils.isBlank(getTooltiptext())) {
      setTooltiptext(getLabel());
    }

    List<Component> children = getChildren();
    if (children.size() == 1) {
      if (!(children.get(0) instanceof FilterComponent)) {
        // Any non-filter child, or more than one child, is rejected with BadProgrammerException at
        // init.
        throw new BadProgrammerException("Child not allowed");
      }
      filterComponent = (FilterComponent) children.get(0);
      filterComponent.init();
    } else if (children.size() > 1) {
      throw new BadProgrammerException("Child not allowed");
    }
  }

  @Override
  public boolean setVisible(boolean visible) {
    if (!visible && filterComponent != null) {
      // Clearing the filter on hide keeps a column the user cannot see from still filtering.
      filterComponent.clean();
    }
    return super.setVisible(visible);
  }

  @Override
  public String getOrderBy() {
    if (StringUtils.isBlank(orderBy)) {
      // The field value is cached into orderBy; if field is also blank, orderBy stays blank and
      // the fallback is retried on the next call.
      orderBy = field;
    }
    return orderBy;
  }

  public void setField(String field) {
    this.field = field;
  }

  @Override
  public String getField() {
    return field;
  }

  public void setOrderBy(String orderBy) {
    this.orderBy = orderBy;
  }

  @Override
  public FilterComponent getFilterComponent() {
    return filterComponent;
  }
}
