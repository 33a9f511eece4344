package com.lordetia.corp.libs.zkcomponents.components.mesh.model;

import java.util.Comparator;
import java.util.Set;

import org.zkoss.zul.AbstractListModel;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.event.ListDataListener;
import org.zkoss.zul.ext.Selectable;
import org.zkoss.zul.ext.Sortable;

/**
 * Envolve uma ListModel e acrescenta um item null na posição 0, para permitir
 * a opção em branco em qualquer ListBox. Ordenação e seleção são repassadas
 * à model interna.
 *
 * @param <T> Data type that will be inserted in the model that implements {@link ListModel}.
 */
public class BlankProxyListModelList<T> extends AbstractListModel<T> implements Sortable<T>, ListDataListener {

    private static final long serialVersionUID = 536294364341741191L;

    private ListModel<T> innerModel;

    /**
     * Registers itself as listener of the given model, so the proxy follows its changes.
     */
    public static <T> BlankProxyListModelList<T> createProxy(ListModel<T> model) {
        return new BlankProxyListModelList<>(model);
    }

    private BlankProxyListModelList(ListModel<T> model) {
        this.innerModel = model;
        this.innerModel.addListDataListener(this);
    }

    @Override
    public T getElementAt(int index) {
        // Position 0 is always the blank entry; inner rows are shifted by one.
        if (index == 0) {
            return null;
        }
        return innerModel.getElementAt(index - 1);
    }

    @Override
    public int getSize() {
        return innerModel.getSize() + 1;
    }

    /**********************************************************
     *          Sort                                          *
     **********************************************************/
    @Override
    public void sort(Comparator<T> cmpr, boolean ascending) {
        if (innerModel instanceof Sortable) {
            ((Sortable<T>) innerModel).sort(cmpr, ascending);
        }
    }

    @Override
    public String getSortDirection(Comparator<T> cmpr) {
        if (innerModel instanceof Sortable) {
            return ((Sortable<T>) innerModel).getSortDirection(cmpr);
        }
        // A non-sortable inner model gives null instead of a direction.
        return null;
    }

    /**********************************************************
     *          Selectable                                    *
     **********************************************************/
    @Override
    public void onChange(ListDataEvent event) {
        // Inner event indexes are shifted by one to account for the blank row at 0; -1, the whole
        // list, stays -1.
        this.fireEvent(event.getType(), event.getIndex0() < 0 ? -1 : event.getIndex0() + 1,
                event.getIndex1() < 0 ? -1 : event.getIndex1() + 1);
    }

    @Override
    public Set<T> getSelection() {
        return super.getSelection();
    }

    @Override
    public boolean addToSelection(T obj) {
        // Selection is kept both in the inner model and in this proxy.
        if (innerModel instanceof Selectable) {
            ((Selectable) innerModel).addToSelection(obj);
        }
        return super.addToSelection(obj);
    }

    @Override
    public boolean removeFromSelection(Object obj) {
        if (innerModel instanceof Selectable) {
            ((Selectable) innerModel).removeFromSelection(obj);
        }
        return super.removeFromSelection(obj);
    }

    @Override
    public void clearSelection() {
        if (innerModel instanceof Selectable) {
            ((Selectable) innerModel).clearSelection();
        }
        super.clearSelection();
    }

}
