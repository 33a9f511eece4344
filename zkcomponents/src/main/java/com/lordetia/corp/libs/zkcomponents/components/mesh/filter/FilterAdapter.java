/*
 * Contract for a filter widget wrapper that can be attached and cleared.
 */
package com.lordetia.corp.libs.zkcomponents.components.mesh.filter;

import org.zkoss.zk.ui.Component;

public interface FilterAdapter {

    void setParent(final Component parent);

    void clean();
}
