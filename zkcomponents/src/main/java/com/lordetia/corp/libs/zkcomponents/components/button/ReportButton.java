/*
 * Turns a click into a file download of a report built from a grid or listbox found by id. The
 * search walks up from the button's parent. The element's list model and column header feed a
 * report generator adapter, and a lazy model also supplies its filter values as subtitle. The
 * export in the configured format, pdf by default, is sent to the browser as "report.<format>".
 */
package com.lordetia.corp.libs.zkcomponents.components.button;

import com.lordetia.corp.libs.springzk.util.ELUtil;
import com.lordetia.corp.libs.zkcomponents.components.grid.GGrid;
import com.lordetia.corp.libs.zkcomponents.components.grid.columns.GColumns;
import com.lordetia.corp.libs.zkcomponents.components.listbox.GListBox;
import com.lordetia.corp.libs.zkcomponents.components.listbox.head.GListBoxHead;
import com.lordetia.corp.libs.zkcomponents.components.mesh.model.AbstractLazyModel;
import com.lordetia.corp.libs.zkcomponents.report.domain.DJReportGeneratorZKAdapter;
import com.lordetia.corp.libs.zkcomponents.report.dynamicjasper.ReportStyleLayout;

import java.security.InvalidParameterException;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.MouseEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.impl.MeshElement;

public class ReportButton extends Button implements EventListener<MouseEvent> {

    private static final long serialVersionUID = -2509485650282386835L;
    private String meshElementId;//grid, listbox to be printed when onClick
    /**
     * The same string picks the export format and becomes the file extension.
     */
    private String format = "pdf";
    /**
     * A message key resolved through ELUtil at click time; with null the generator keeps its own
     * title.
     */
    private String reportTitleKey = null;

    public ReportButton() {
        addEventListener("onClick", this);
    }

    public ReportButton(String label) {
        super(label);
        addEventListener("onClick", this);
    }

    public ReportButton(String label, String image) {
        super(label, image);
        addEventListener("onClick", this);
    }

    public void setMeshElement(String meshElementId) {
        this.meshElementId = meshElementId;
    }

    @Override
    public void onEvent(MouseEvent event) throws Exception {
        DJReportGeneratorZKAdapter reportGenerator = null;
        // The search starts at the parent, not at the button itself.
        MeshElement meshElement = this.findMeshElement(this.meshElementId, this.getParent());
        // Any other element type, or null when the id is not found, makes the click do nothing.
        if (meshElement instanceof GGrid || meshElement instanceof GListBox) {
            if (meshElement instanceof GGrid) {
                reportGenerator = new DJReportGeneratorZKAdapter(
                        ((GGrid) meshElement).getListModel(),
                        (GColumns) ((GGrid) meshElement).getColumns());
                // Only lazy models expose filters; their values are shown as the report subtitle.
                if (((GGrid) meshElement).getListModel() instanceof AbstractLazyModel) {
                    reportGenerator.setFiltersSubtitle(
                            ((AbstractLazyModel) ((GGrid) meshElement).getListModel()).getFilters().values());
                }
            }

            if (meshElement instanceof GListBox) {
                // The listbox's header is taken to be its first child; a listbox with some other
                // first child throws ClassCastException on the cast.
                reportGenerator = new DJReportGeneratorZKAdapter(
                        ((GListBox) meshElement).getListModel(),
                        (GListBoxHead) ((GListBox) meshElement).getFirstChild());
                if (((GListBox) meshElement).getListModel() instanceof AbstractLazyModel) {
                    reportGenerator.setFiltersSubtitle(
                            ((AbstractLazyModel) ((GListBox) meshElement).getListModel()).getFilters().values());
                }
            }

            if (this.reportTitleKey != null) {
                reportGenerator.setTitle(ELUtil.getMessage(this.reportTitleKey));
            }
            reportGenerator.setLayout(new ReportStyleLayout());
            // The same MIME type is used for every format; only the file name shows the format.
            Filedownload.save(reportGenerator.doExport(this.format),
                    "application/plain",
                    "report." + this.format);
        }
    }

    /**
     * Looks the id up in the component's ID space and, when it is absent there, retries with the
     * parent, returning null past the root. A match that is not a MeshElement throws instead of
     * searching further up.
     */
    public static MeshElement findMeshElement(String meshElementId, Component component) {
        if (component == null) {
            return null;
        }
        Component fellow = component.getFellowIfAny(meshElementId);
        if (fellow != null) {
            if (fellow instanceof MeshElement) {
                return (MeshElement) fellow;
            }
            throw new InvalidParameterException(
                    "MeshElement id - " + meshElementId + " is not a valid MeshElement");
        }
        return findMeshElement(meshElementId, component.getParent());
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setReportTitleKey(String reportTitleKey) {
        this.reportTitleKey = reportTitleKey;
    }
}
