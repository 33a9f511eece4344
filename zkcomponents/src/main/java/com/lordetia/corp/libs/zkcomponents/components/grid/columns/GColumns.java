/*
 * A columns container that can build its own popup menu of visibility checkboxes, one per column,
 * when its menupopup is set to "auto". afterCompose builds that menu first and then runs init on
 * each GColumn child. Checking or unchecking an item shows or hides the matching column through a
 * per-column listener.
 */
package com.lordetia.corp.libs.zkcomponents.components.grid.columns;

import com.lordetia.corp.libs.zkcomponents.components.grid.column.GColumn;
import com.lordetia.corp.libs.zkcomponents.components.mesh.column.FilteredColumn;

import java.beans.ConstructorProperties;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.CheckEvent;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Columns;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;

public class GColumns extends Columns implements AfterCompose {

    private static final long serialVersionUID = 6327236490808334424L;

    /**
     * Maps the check state of one menu item straight onto the visibility of its column.
     */
    private static class MenuItemListener implements EventListener<CheckEvent> {

        FilteredColumn column;

        @ConstructorProperties({"column"})
        public MenuItemListener(FilteredColumn column) {
            this.column = column;
        }

        @Override
        public void onEvent(CheckEvent event) throws Exception {
            column.setVisible(event.isChecked());
        }

    }
    
    private boolean autoGenerateMenuPopup = false;
    
    @Override
    public void setMenupopup(String mpop) {
        // "auto" matches in any case and only sets a flag; the real popup id is assigned once the
        // menu is built in afterCompose.
        if ("auto".equalsIgnoreCase(mpop)) {
            autoGenerateMenuPopup = true;
        } else {
            super.setMenupopup(mpop);
        }
    }

    @Override
    public void afterCompose() {
        generateMenupopup();
        for (Component component : getChildren()) {
            if (component instanceof GColumn) {
                ((GColumn)component).init();
            }        
        }
    }

    /**
     * Only acts while the auto flag is set, and clears it at the end, so a repeated call builds no
     * second menu.
     */
    private void generateMenupopup() {
        if (!autoGenerateMenuPopup) {
            return;
        }
        
        Menupopup menupopup = new Menupopup();
        // Prefixing the uuid keeps the popup id distinct even when the columns have no id or share
        // one.
        menupopup.setId(getUuid() + getId() + "_menupopup");
        // The popup is attached to the columns' grandparent, which must exist at this point.
        menupopup.setParent(getParent().getParent());

        for (Component comp : getChildren()) {
            // Unlike afterCompose, this loop casts every child, so any child that is not a GColumn
            // throws here.
            GColumn col = (GColumn) comp;
            Menuitem menuitem = new Menuitem(col.getLabel());
            menuitem.setCheckmark(true);
            menuitem.setAutocheck(true);
            // Each item starts checked exactly when its column is visible, so the menu matches the
            // current layout.
            menuitem.setChecked(col.isVisible());
            menuitem.addEventListener("onCheck", new MenuItemListener(col));
            menuitem.setParent(menupopup);
        }

        super.setMenupopup(menupopup.getId());
        autoGenerateMenuPopup = false;
    }
}
