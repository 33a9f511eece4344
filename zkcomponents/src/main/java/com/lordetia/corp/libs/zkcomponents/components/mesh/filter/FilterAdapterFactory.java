/*
 * Builds a FilterAdapter for a filter either from a type name or from existing child components.
 */
package com.lordetia.corp.libs.zkcomponents.components.mesh.filter;

import java.util.List;

import org.zkoss.zk.ui.Component;

public interface FilterAdapterFactory {

    FilterAdapter create(final String type, final FilterComponent filter);
    FilterAdapter create(final List<Component> components, final FilterComponent filter);

}
