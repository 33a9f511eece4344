/*
 * Contract for a column that carries a filter, an ordering key and a field name.
 */
package com.lordetia.corp.libs.zkcomponents.components.mesh.column;

import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.FilterComponent;

public interface FilteredColumn {

	boolean setVisible(boolean visible);

	String getOrderBy();

	String getField();

	FilterComponent getFilterComponent();
}
