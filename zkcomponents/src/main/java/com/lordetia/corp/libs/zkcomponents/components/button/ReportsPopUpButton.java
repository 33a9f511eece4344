/*
 * Opens a modal window where the user picks a report format for a grid or listbox found by id. The
 * window first shows an HTML preview and rebuilds the report on each button press. The "html"
 * choice refreshes the preview and any other choice downloads "report.<format>". The inner window
 * reads the outer button's meshElementId and reportTitleKey, and it finds the element by walking
 * up the parents as ReportButton does.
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

import lombok.SneakyThrows;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.MouseEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Html;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;
import org.zkoss.zul.impl.MeshElement;

public class ReportsPopUpButton extends Button implements EventListener<MouseEvent> {

    private static final long serialVersionUID = -2509485650282386835L;
    private String meshElementId;//grid, listbox to be printed when onClick

    /**
     * Non-static, so it can read the enclosing button's fields.
     */
    private class GenerateReportsWindow extends Window implements EventListener<MouseEvent> {

        private static final long serialVersionUID = -4684731911042742700L;
        private Listbox listbox = new Listbox();
        private Button button = new Button();
        private Html htmlPreview = new Html();
        private String width = "auto";

        public GenerateReportsWindow(String title, String border, boolean closable) {
            super(title, border, closable);
        }

        /**
         * The order matters: the listbox is filled before generateReport reads its selected item,
         * and the window is attached before the search, which starts from the window's parent.
         */
        public void init() {
            this.setPosition("center");
            this.setWidth(width);
            this.setSizable(true);
            this.setStyle("overflow:auto");
            this.setupListBox();

            Div div = new Div();
            div.setStyle("padding:10px;");
            this.appendChild(div);

            button.setLabel(ELUtil.getMessage("ui.report.select.button"));
            button.addEventListener("onClick", this);

            div.appendChild(new Label(ELUtil.getMessage("ui.report.select")));
            div.appendChild(listbox);
            div.appendChild(button);//get the combo or whatever param and generate report

            this.appendChild(htmlPreview);//where way the report will be shown
            // Until this call the window has no parent, so findMeshElement would return null and
            // no report would be built.
            this.setParent(ReportsPopUpButton.this.getParent());
            this.generateReport();
            this.doModal();
        }

        private void setupListBox() {
            // The item values are the format strings passed to doExport and used as file
            // extension; preselecting "html" makes the first render a preview.
            Listitem firstItem = new Listitem(ELUtil.getMessage("ui.report.preview"), "html");
            firstItem.setSelected(true);
            listbox.appendChild(firstItem);
            listbox.appendChild(new Listitem(ELUtil.getMessage("ui.report.pdf"), "pdf"));
            listbox.appendChild(new Listitem(ELUtil.getMessage("ui.report.rtf"), "rtf"));
            listbox.appendChild(new Listitem(ELUtil.getMessage("ui.report.xls"), "xls"));
            listbox.appendChild(new Listitem(ELUtil.getMessage("ui.report.csv"), "csv"));
            listbox.appendChild(new Listitem(ELUtil.getMessage("ui.report.odt"), "odt"));
            // The "select" mold shows the choices as a drop-down.
            listbox.setMold("select");
        }

        @Override
        public void onEvent(MouseEvent event) throws Exception {
            // Each press rebuilds the report with the format chosen at that moment.
            this.generateReport();
        }

        /**
         * Lombok's SneakyThrows lets the checked exceptions from doExport and the String
         * constructor escape without being declared.
         */
        @SneakyThrows
        private void generateReport() {
            DJReportGeneratorZKAdapter reportGenerator = null;
            MeshElement meshElement = ReportsPopUpButton.findMeshElement(ReportsPopUpButton.this.meshElementId,
                    this.getParent());
            // The value is one of the format strings set in setupListBox.
            String format = (String) listbox.getSelectedItem().getValue();
            if (meshElement instanceof GGrid || meshElement instanceof GListBox) {
                if (meshElement instanceof GGrid) {
                    if ("html".equals(format)) {
                        // The preview passes an extra integer to the adapter, 13 for a grid and 10
                        // for a listbox; downloads use the two-argument constructor.
                        reportGenerator = new DJReportGeneratorZKAdapter(
                                ((GGrid) meshElement).getListModel(),
                                (GColumns) ((GGrid) meshElement).getColumns(),
                                13);
                    } else {
                        reportGenerator = new DJReportGeneratorZKAdapter(
                                ((GGrid) meshElement).getListModel(),
                                (GColumns) ((GGrid) meshElement).getColumns());
                    }
                    if (((GGrid) meshElement).getListModel() instanceof AbstractLazyModel) {
                        reportGenerator.setFiltersSubtitle(
                                ((AbstractLazyModel) ((GGrid) meshElement).getListModel()).getFilters().values());
                    }
                }

                if (meshElement instanceof GListBox) {
                    if ("html".equals(format)) {
                        reportGenerator = new DJReportGeneratorZKAdapter(
                                ((GListBox) meshElement).getListModel(),
                                (GListBoxHead) ((GListBox) meshElement).getFirstChild(),
                                10);
                    } else {
                        reportGenerator = new DJReportGeneratorZKAdapter(
                                ((GListBox) meshElement).getListModel(),
                                (GListBoxHead) ((GListBox) meshElement).getFirstChild());
                    }
                    if (((GListBox) meshElement).getListModel() instanceof AbstractLazyModel) {
                        reportGenerator.setFiltersSubtitle(
                                ((AbstractLazyModel) ((GListBox) meshElement).getListModel()).getFilters().values());
                    }
                }

                // The field is declared after this inner class but is still visible here.
                if (ReportsPopUpButton.this.reportTitleKey != null) {
                    reportGenerator.setTitle(ELUtil.getMessage(ReportsPopUpButton.this.reportTitleKey));
                }
                reportGenerator.setLayout(new ReportStyleLayout());
                if ("html".equals(format)) {
                    // The exported bytes are decoded as UTF-8, since "UTF8" is a Java alias of
                    // that charset, and placed into the Html component.
                    this.htmlPreview.setContent(new String(reportGenerator.doExport(format), "UTF8"));
                    this.htmlPreview.setWidth("100%");
                    this.htmlPreview.setHeight("300px");

                    // Both are redrawn so that the new content and the new size reach the browser.
                    this.invalidate();
                    this.htmlPreview.invalidate();
                } else {
                    // The MIME type is the same for all formats; the file name carries the chosen
                    // extension.
                    Filedownload.save(reportGenerator.doExport(format),
                            "application/plain",
                            "report." + format);
                }
            }
        }
    }
    /**
     * Message key for the report title, resolved with ELUtil each time a report is built.
     */
    private String reportTitleKey = null;

    public ReportsPopUpButton() {
        addEventListener("onClick", this);
    }

    public ReportsPopUpButton(String label) {
        super(label);
        addEventListener("onClick", this);
    }

    public ReportsPopUpButton(String label, String image) {
        super(label, image);
        addEventListener("onClick", this);
    }

    public void setMeshElement(String meshElementId) {
        this.meshElementId = meshElementId;
    }

    @Override
    public void onEvent(MouseEvent event) throws Exception {
        // Each click creates a new closable window with a "normal" border and a localized title.
        GenerateReportsWindow popupWindow = new GenerateReportsWindow(ELUtil.getMessage("ui.report.popup.title"),
                "normal",
                true);
        popupWindow.init();
        popupWindow.doModal();
    }

    /**
     * Same lookup as ReportButton.findMeshElement: an id-space lookup on each ancestor in turn,
     * null past the root, and an exception when the match is not a MeshElement.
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

    public void setReportTitleKey(String reportTitleKey) {
        this.reportTitleKey = reportTitleKey;
    }
}
