/*
 * Builds a DJReportGenerator from a ZK list model plus either grid columns or listbox headers.
 * Each report column comes from a visible header that names a field, and the column's type is
 * taken from the first row. Each constructor copies the model rows into a list, optionally capping
 * their number, and fixes the headers at that moment, so rows or columns added later are not
 * exported. setFiltersSubtitle turns applied filters into a localized subtitle that starts with
 * the row total. The export methods delegate to the wrapped generator.
 */
package com.lordetia.corp.libs.zkcomponents.report.domain;

import ar.com.fdvs.dj.domain.builders.ColumnBuilderException;
import ar.com.fdvs.dj.domain.builders.DJBuilderException;

import com.lordetia.corp.libs.common.domain.Filter;
import com.lordetia.corp.libs.springzk.util.ELUtil;
import com.lordetia.corp.libs.util.container.Pair;
import com.lordetia.corp.libs.zkcomponents.components.grid.column.GColumn;
import com.lordetia.corp.libs.zkcomponents.components.grid.columns.GColumns;
import com.lordetia.corp.libs.zkcomponents.components.listbox.head.GListBoxHead;
import com.lordetia.corp.libs.zkcomponents.components.listbox.header.GListHeader;
import com.lordetia.corp.libs.zkcomponents.report.dynamicjasper.IReportLayout;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import net.sf.jasperreports.engine.JRException;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.ListModel;

public class DJReportGeneratorZKAdapter {

    /**
     * Set by every public constructor, and null only through the private no-argument one, which
     * setLayout guards against.
     */
    private DJReportGenerator djReportGenerator;
    private ListModel<?> listData;
    /**
     * Each public constructor sets exactly one of columns and heads, and getLabel picks the grid
     * lookup when columns is non-null.
     */
    private GColumns columns;
    private GListBoxHead heads;

    /**
     * Reporte a partir de las columnas de un grid (GColumns)
     */
    public DJReportGeneratorZKAdapter(ListModel<?> listData, GColumns columns) {
        super();
        this.listData = listData;
        this.columns = columns;
        // parseDataSource and parseGColumns read the fields assigned just above, so those
        // assignments must come first.
        djReportGenerator = new DJReportGenerator(parseDataSource(), parseGColumns());
    }

    /**
     * Reporte a partir de las columnas de un grid (GColumns), limitando registros
     */
    public DJReportGeneratorZKAdapter(ListModel<?> listData, GColumns columns, int maxRowsToExport) {
        super();
        this.listData = listData;
        this.columns = columns;
        int rowsToExport = maxRowsToExport;
        // Caps the export at maxRowsToExport; with 10 rows and a cap of 25, all 10 are exported.
        if (listData.getSize() < maxRowsToExport) {
            rowsToExport = listData.getSize();
        }
        // A negative maxRowsToExport makes subList throw IndexOutOfBoundsException. The sublist is
        // copied into a new LinkedList, so the generator holds its own list rather than a view.
        List<?> limitedDataSource = new LinkedList<Object>(parseDataSource().subList(0, rowsToExport));
        djReportGenerator = new DJReportGenerator(limitedDataSource, parseGColumns());
    }

    /**
     * Reporte a partir de la cabecera de un listbox (GListBoxHead)
     */
    public DJReportGeneratorZKAdapter(ListModel<?> listData, GListBoxHead heads) {
        super();
        this.listData = listData;
        this.heads = heads;
        djReportGenerator = new DJReportGenerator(parseDataSource(), parseGListBoxHead());
    }

    /**
     * Reporte a partir de la cabecera de un listbox (GListBoxHead), limitando registros
     */
    public DJReportGeneratorZKAdapter(ListModel<?> listData, GListBoxHead heads, int maxRowsToExport) {
        super();
        this.listData = listData;
        this.heads = heads;
        int rowsToExport = maxRowsToExport;
        // Same cap as the grid variant: the lower of the model size and maxRowsToExport.
        if (listData.getSize() < maxRowsToExport) {
            rowsToExport = listData.getSize();
        }
        List<?> limitedDataSource = new LinkedList<Object>(parseDataSource().subList(0, rowsToExport));
        djReportGenerator = new DJReportGenerator(limitedDataSource, parseGListBoxHead());
    }

    public void setTitle(String title) {
        djReportGenerator.setTitle(title);
    }

    /**
     * Labels and the row total are read from the live components and model at the moment this is
     * called.
     */
    public void setFiltersSubtitle(Collection<Filter> filters) {
        djReportGenerator.setSubtitle(generateSubtitle(filters));
    }

    public byte[] doExport(String format) throws ColumnBuilderException, ClassNotFoundException, JRException,
        DJBuilderException {
        return djReportGenerator.doExport(format);
    }

    public void doExport(HttpServletResponse response, String format) throws ColumnBuilderException,
    ClassNotFoundException, JRException, DJBuilderException {

        djReportGenerator.doExport(response, format);
    }

    /**
     * Only filters whose value is non-null and has a non-empty string form are described, each as
     * label, localized operator and quoted value. For example, an EQUALS filter on field name with
     * value Ann, under a column labelled Name, adds 'Name', the equals text, then 'Ann'. The
     * result is prefixed with the localized total, and the filter message goes between them only
     * when at least one filter was described.
     */
    private String generateSubtitle(Collection<Filter> filters) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<Filter> iterator = filters.iterator();
        while (iterator.hasNext()) {
            Filter filter = iterator.next();
            if (filter.getValue() != null && !filter.getValue().toString().isEmpty()) {
                // If no header has this field, the field name itself is looked up as a message key
                // instead.
                String label = getLabel(filter.getField());
                Object value = filter.getValue();
                // Enum values are shown as message text, looked up by the constant's toString.
                if (value.getClass().isEnum()) {
                    value = ELUtil.getMessage(value.toString());
                }
                if (label == null) {
                    label = ELUtil.getMessage(filter.getField());
                }
                switch (filter.getCondition()) {
                case EQUALS:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.equals") + " '" + value
                                         + "'");
                    break;
                case NOT_EQUALS:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.notequals") + " '" + value
                                         + "'");
                    break;
                case STARTS_WITH:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.startswith") + " '" + value
                                         + "'");
                    break;
                case ENDS_WITH:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.endswith") + " '" + value
                                         + "'");
                    break;
                case CONTAINS:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.contains") + " '" + value
                                         + "'");
                    break;
                case LT:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.lt") + " '" + value + "'");
                    break;
                case LE:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.le") + " '" + value + "'");
                    break;
                case GT:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.gt") + " '" + value + "'");
                    break;
                case GE:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.ge") + " '" + value + "'");
                    break;
                // BETWEEN requires the value to be a Pair, and any other type makes this cast
                // throw ClassCastException.
                case BETWEEN:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.between") + " '"
                                         + ((Pair<?, ?>) value).getFirst() + "' - '" + ((Pair<?, ?>) value).getSecond()
                                         + "'");
                    break;
                case DATE_EQUALS:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.equals") + " '" + value
                                         + "'");
                    break;
                // EMPTY, EMPTY_LIST, IS_NULL and IS_NOT_NULL print no value, though they still
                // need a non-empty value to reach this switch.
                case EMPTY:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.isEmpty"));
                    break;
                case EMPTY_LIST:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.isEmpty"));
                    break;
                case MEMBER_OF:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.memberOf") + " '" + value
                                         + "'");
                    break;
                case IN:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.in") + " '" + value + "'");
                    break;
                case NOT_IN:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.notIn") + " '" + value + "'");
                    break;
                case IS_NULL:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.isNull"));
                    break;
                case IS_NOT_NULL:
                    stringBuilder.append(" '" + label + "' " + ELUtil.getMessage("ui.report.isNotNull"));
                    break;
                default:
                    break;
                }
                // hasNext looks at the next filter, not the next described one, so a separator is
                // written even if that filter is then skipped.
                if (iterator.hasNext()) {
                    stringBuilder.append(", ");
                }
            }
        }
        // A separator left by filters skipped at the end is dropped.
        if (stringBuilder.toString().endsWith(", ")) {
            stringBuilder.setLength(stringBuilder.length() - 2);
        }
        // With no filters described, the subtitle is just the total. The total comes from
        // getCount, the model's full size, even when a constructor capped the exported rows.
        if (stringBuilder.length() > 0) {
            stringBuilder.insert(0,
                                 ELUtil.getMessage("ui.report.total", new Object[] { getCount() })
                                 + ELUtil.getMessage("ui.report.filter"));
        } else {
            stringBuilder.insert(0, ELUtil.getMessage("ui.report.total", new Object[] { getCount() }));
        }
        return stringBuilder.toString();
    }

    private List<?> parseDataSource() {
        List<Object> dataSource = new LinkedList<Object>();
        for (int i = 0; i < listData.getSize(); i++) {
            dataSource.add(listData.getElementAt(i));
        }
        return dataSource;
    }

    private List<DJHeader> parseGColumns() {
        List<DJHeader> headers = new LinkedList<DJHeader>();
        // Children that are not GColumn, are hidden or lack a field are left out, and header order
        // follows child order.
        for (Component comp : columns.getChildren()) {
            if (comp instanceof GColumn) {
                GColumn column = (GColumn) comp;
                if (column.isVisible() && column.getField() != null) {
                    headers.add(new DJHeader(column.getLabel(), column.getField(),
                                             getClassFromData(column.getField())));
                }
            }
        }
        return headers;
    }

    /**
     * Both lookups return null when no header has this field, and generateSubtitle replaces that
     * null with a message lookup.
     */
    private String getLabel(String field) {
        String result;
        if (columns != null) {
            result = getHeaderGColumns(field);
        } else {
            result = getHeaderGListBoxHead(field);
        }
        return result;
    }

    /**
     * Returns the live model size, and null only when no model was set, which only the private
     * constructor allows.
     */
    private Integer getCount() {
        if (listData != null) {
            return listData.getSize();
        }
        return null;
    }

    /**
     * Returns the first matching label regardless of visibility, so hidden columns still label
     * filters.
     */
    private String getHeaderGColumns(String field) {
        for (Component comp : columns.getChildren()) {
            if (comp instanceof GColumn) {
                GColumn column = (GColumn) comp;
                if (column.getField() != null && column.getField().equals(field)) {
                    return column.getLabel();
                }
            }
        }
        return null;
    }

    private String getHeaderGListBoxHead(String field) {
        for (Component comp : heads.getChildren()) {
            if (comp instanceof GListHeader) {
                GListHeader column = (GListHeader) comp;
                if (column.getField() != null && column.getField().equals(field)) {
                    return column.getLabel();
                }
            }
        }
        return null;
    }

    private List<DJHeader> parseGListBoxHead() {
        List<DJHeader> headers = new LinkedList<DJHeader>();
        for (Component comp : heads.getChildren()) {
            if (comp instanceof GListHeader) {
                GListHeader column = (GListHeader) comp;
                if (column.isVisible() && column.getField() != null) {
                    try {
                        // Any RuntimeException while resolving the type drops just this column.
                        // parseGColumns has no such guard, so the same failure aborts a grid-based
                        // constructor.
                        headers.add(new DJHeader(column.getLabel(), column.getField(),
                                                 getClassFromData(column.getField())));
                    } catch (RuntimeException e) {
                        // La columna se omite del reporte
                    }
                }
            }
        }
        return headers;
    }

    /**
     * SneakyThrows lets checked exceptions from PropertyUtilsBean propagate undeclared. They are
     * not RuntimeExceptions, so the catch in parseGListBoxHead does not stop them.
     */
    @SneakyThrows
    private Class<?> getClassFromData(String field) {
        Class<?> result = null;
        // Types come from the first row only, so every row is taken to share them. With an empty
        // model, or when the lookup returns null, the column falls back to String. For example, a
        // first row with an int property age gives int, which DJHeader stores as Integer.
        if (listData.getSize() > 0) {
            Object bean = listData.getElementAt(0);
            result = new PropertyUtilsBean().getPropertyType(bean, field);
        }
        if (result == null) {
            result = String.class;
        }
        return result;
    }

    public void setLayout(IReportLayout layout) {
        // Ignored when no generator exists, a state only the private constructor leaves.
        if (djReportGenerator != null) {
            djReportGenerator.setLayout(layout);
        }
    }

    @SuppressWarnings("unused")
    private DJReportGeneratorZKAdapter() {
        //Para evitar el uso del constructor por defecto desde afuera
    }
}
