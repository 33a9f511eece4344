/*
 * Adapts a paged data source to ZK's list model by keeping only one page of rows in memory. A row
 * outside that page triggers a fetch of the page containing it through the subclass's find, using
 * the current filters and sort orders. Sort requests from the component become Order entries, and
 * filters are kept one per field. Each change goes through invalidate, which announces removal of
 * the old rows, reloads page 0 and announces the new total. Subclasses supply find, save and
 * delete.
 */
package com.lordetia.corp.libs.zkcomponents.components.mesh.model;

import com.lordetia.corp.libs.common.domain.Direction;
import com.lordetia.corp.libs.common.domain.Filter;
import com.lordetia.corp.libs.common.domain.Order;
import com.lordetia.corp.libs.common.domain.Page;
import com.lordetia.corp.libs.common.domain.Pageable;
import com.lordetia.corp.libs.common.domain.Sort;
import com.lordetia.corp.libs.common.exception.BadProgrammerException;
import com.lordetia.corp.libs.springzk.interceptor.ElapsedTimeInterceptor;
import com.lordetia.corp.libs.zkcomponents.components.mesh.column.FilteredColumn;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.zkoss.zul.AbstractListModel;
import org.zkoss.zul.Column;
import org.zkoss.zul.FieldComparator;
import org.zkoss.zul.Listheader;
import org.zkoss.zul.ListitemComparator;
import org.zkoss.zul.RowComparator;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.ext.Sortable;

/**
 *
 * @param <T> Type of object that will be returned after a row selection in the mesh
 */
public abstract class AbstractLazyModel<T> extends AbstractListModel<T> implements Sortable<T> {

    private static final long serialVersionUID = -9006955535648262454L;

    /**
     * Held only for callers through the setter and getter; nothing in this model reads it.
     */
    private T currentData;

    /**
     * Keyed by field, so a new filter on the same field replaces the earlier one; only the values
     * are passed to find.
     */
    private Map<String, Filter> filters = new HashMap<>();
    /**
     * The first entry is the most recent sort, because sort inserts at position 0.
     */
    private List<Order> orders = new LinkedList<>();

    /**
     * Divisor in load, so zero would throw ArithmeticException.
     */
    private int pageSize;
    /**
     * Starts at Integer.MAX_VALUE so that no index counts as cached before the first load;
     * afterwards it is the absolute index of the first cached row.
     */
    private int indexOffset = Integer.MAX_VALUE;
    /**
     * Total element count reported by the last page fetched, not the number of cached rows.
     */
    private int size;
    private List<T> content;

    /**
     * Default orders keep the given sequence until sort moves a field to the front.
     */
    protected AbstractLazyModel(int pageSize, Order... defaultOrders) {
        this.pageSize = pageSize;
        orders.addAll(Arrays.asList(defaultOrders));
    }

    @Override
    public T getElementAt(int index) {
        // Reloads when the index falls outside [indexOffset, indexOffset + content.size()); with
        // pageSize 20 and offset 40 holding 20 rows, index 59 is served from the cache and index
        // 60 loads the page at offset 60.
        if (content == null || indexOffset > index || (index >= indexOffset + content.size())) {
            load(index);
        }
        final int pos = index - indexOffset;
        // The fetched page can hold fewer rows than expected, so the whole model is reloaded and
        // null returned.
        if (pos < 0 || pos >= content.size()) {
            invalidate();
            return null;
        }
        return content.get(pos);
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public void sort(Comparator<T> cmpr, boolean ascending) {
        // Each listed field is inserted at position 0, so for "name,date" ascending the list
        // becomes [date ASC, name ASC, ...].
        for (String orderBy : getOrdersFields(cmpr)) {
            orderBy = orderBy.trim();
            // remove the orderBy if it is already set
            final Iterator<Order> orderByIter = orders.iterator();
            // Removes every earlier entry for the field, so it appears only once.
            while (orderByIter.hasNext()) {
                final Order currentOrderBy = orderByIter.next();
                if (currentOrderBy.getProperty().equals(orderBy)) {
                    orderByIter.remove();
                }
            }
            // set the orderby direction
            orders.add(0, new Order(ascending ? Direction.ASC : Direction.DESC, orderBy));
        }

        // Reloads from page 0 so the new ordering applies.
        invalidate();
    }

    @Override
    public String getSortDirection(Comparator<T> cmpr) {
        // Returns the direction of the first comparator field found in orders, or "natural" when
        // none is found.
        for (String orderBy : getOrdersFields(cmpr)) {
            for (Order order : orders) {
                if (order.getProperty().equals(orderBy)) {
                    return (order.getDirection().equals(Direction.ASC)) ? "ascending" : "descending";
                }
            }
        }
        return "natural";
    }

    public void filter(final Filter filter) {
        // A null value clears that field's filter instead of storing it.
        if (filter.getValue() == null) {
            filters.remove(filter.getField());
        } else {
            filters.put(filter.getField(), filter);
        }
        invalidate();
    }

    /**
     * Touches only the cached page, matching by equals; when the old object is not cached, nothing
     * changes and nothing is saved.
     */
    public void replace(T oldObject, T newObject) {
        int index = -1;

        if (content != null) {
            index = content.indexOf(oldObject);
        }

        if (index >= 0) {
            content.set(index, newObject);
            // Event indexes are absolute, so cached position 3 at offset 40 is reported as 43.
            fireEvent(ListDataEvent.CONTENTS_CHANGED, indexOffset + index, indexOffset + index);
        }
    }

    /**
     * On the cached page, the saved result replaces the row in place; otherwise the object is
     * saved and the whole model is reloaded.
     */
    public void addOrReplace(T object) {
        int index = -1;

        if (content != null) {
            index = content.indexOf(object);
        }

        if (index >= 0) {
            content.set(index, save(object));
            fireEvent(ListDataEvent.CONTENTS_CHANGED, indexOffset + index, indexOffset + index);
        } else {
            // Não está na página atual: salvar e recarregar o modelo
            save(object);
            invalidate();
        }
    }

    public void remove(T object) {
        delete(object);
        invalidate();
    }

    /**
     * Fetches page 0 and announces rows 0..size-1; an empty result fires no event.
     */
    public void load() {
        load(0);
        if (size > 0) {
            fireEvent(ListDataEvent.INTERVAL_ADDED, 0, size - 1);
        }
    }

    /**
     * Size is zeroed before the removal event so listeners see an empty model, and the selection
     * is cleared before the reload.
     */
    public void invalidate() {
        if (size == 0) {
            load();
        } else {
            final int previousSize = size;
            size = 0;
            clearSelection();
            fireEvent(ListDataEvent.INTERVAL_REMOVED, 0, previousSize - 1);
            load();
        }
    }

    private void load(int index) {
        // Integer division picks the page; index 45 with pageSize 20 gives page 2 and offset 40.
        final int numPage = index / pageSize;
        indexOffset = numPage * pageSize;

        final Page<T> page;
        if (orders.isEmpty()) {
            page = find(filters.values(), new Pageable(numPage, pageSize));
        } else {
            page = find(filters.values(), new Pageable(numPage, pageSize, new Sort(orders)));
        }
        content = new LinkedList<>(page.getContent());
        size = (int) page.getTotalElements();
        // Called after every page fetch.
        ElapsedTimeInterceptor.tac();
    }

    /**
     * Order-by text comes from the FieldComparator's raw order-by, or from the column's orderBy
     * when it is a FilteredColumn and its id otherwise; other comparators give an empty string.
     */
    private String[] getOrdersFields(Comparator<T> cmpr) {

        String orderBy = "";

        if (cmpr instanceof FieldComparator) {
            orderBy = ((FieldComparator) cmpr).getRawOrderBy();
        } else if (cmpr instanceof RowComparator) {
            Column column = ((RowComparator) cmpr).getColumn();
            if (column instanceof FilteredColumn) {
                orderBy = ((FilteredColumn) column).getOrderBy();
            } else {
                orderBy = column.getId();
            }
        } else if (cmpr instanceof ListitemComparator) {
            Listheader listheader = ((ListitemComparator) cmpr).getListheader();
            if (listheader instanceof FilteredColumn) {
                orderBy = ((FilteredColumn) listheader).getOrderBy();
            } else {
                orderBy = listheader.getId();
            }
        }

        if (orderBy == null) {
            throw new BadProgrammerException("You've probably forgotten to put the field to sort by in the column! Ex: sort=\"auto($field)\"");
        }

        // Splits on comma or semicolon, so "name;date" yields two fields.
        return orderBy.split(",|;");
    }

    /**********************************************************
     *      Abstract methods                                  *
     **********************************************************/
    protected abstract T save(T object);

    protected abstract void delete(T object);

    /**
     * Must return the requested page's rows and the total element count, which becomes the model
     * size.
     */
    protected abstract Page<T> find(Collection<Filter> filters, Pageable pageable);

    public void setCurrentData(T currentData) {
        this.currentData = currentData;
    }

    public T getCurrentData() {
        return currentData;
    }

    /**
     * Returns the live map; changes made through it do not trigger a reload.
     */
    public Map<String, Filter> getFilters() {
        return filters;
    }

    public int getPageSize() {
        return pageSize;
    }

}
