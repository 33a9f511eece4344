/*
 * Chooses the adapter class for a filter cell, either by a configured type name, where a new
 * widget is built, or by the single child widget already declared inside the cell, which is then
 * wrapped.
 */
package com.lordetia.corp.libs.zkcomponents.components.mesh.filter;

import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.adapters.ComboboxFilterAdapter;
import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.adapters.DateboxFilterAdapter;
import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.adapters.IntboxFilterAdapter;
import com.lordetia.corp.libs.zkcomponents.components.mesh.filter.adapters.TextboxFilterAdapter;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Textbox;

public class DefaultFilterAdapterFactory implements FilterAdapterFactory {

    @Override
    public FilterAdapter create(final String type, final FilterComponent filter) {
        // Names match without regard to case, so "DateBox" and "datebox" both give a date adapter;
        // any other name, null included, ends in the exception below.
        if ("datebox".equalsIgnoreCase(type)) {
            return new DateboxFilterAdapter(filter);
        } else if ("textbox".equalsIgnoreCase(type)) {
            return new TextboxFilterAdapter(filter);
        } else if ("intbox".equalsIgnoreCase(type)) {
            return new IntboxFilterAdapter(filter);
        } else if ("combobox".equalsIgnoreCase(type)) {
            return new ComboboxFilterAdapter(filter);
        } else {
            throw new UnsupportedOperationException("FilterProxyComponentFactory component can't handle this children");
        }
    }

    @Override
    public FilterAdapter create(final List<Component> components, final FilterComponent filter) {
        // Only a cell with exactly one child is handled; zero or several children fall through to
        // the exception.
        if (components.size() == 1) {
            if (components.get(0) instanceof Datebox) {
                return new DateboxFilterAdapter((Datebox) components.get(0), filter);
            } else if (components.get(0) instanceof Combobox) {
                return new ComboboxFilterAdapter((Combobox) components.get(0), filter);
            } else if (components.get(0) instanceof Textbox) {
                return new TextboxFilterAdapter((Textbox) components.get(0), filter);
            } else if (components.get(0) instanceof Intbox) {
                return new IntboxFilterAdapter((Intbox) components.get(0), filter);
            }
        }
        throw new UnsupportedOperationException("FilterProxyComponentFactory component can't handle this children");
    }
}
