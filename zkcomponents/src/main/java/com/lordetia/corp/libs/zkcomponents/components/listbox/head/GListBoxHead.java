/*
 * Column head that can build its own column chooser and then initialises its GListHeader columns.
 * A "auto" menupopup value is not passed to ZK; it only raises a flag. In afterCompose, that flag
 * makes the head create one checkable menu item per header and register the popup under a
 * generated id. Checking or unchecking an item shows or hides its column.
 */
package com.lordetia.corp.libs.zkcomponents.components.listbox.head;

import com.lordetia.corp.libs.zkcomponents.components.listbox.header.GListHeader;
import com.lordetia.corp.libs.zkcomponents.components.mesh.column.FilteredColumn;

import java.beans.ConstructorProperties;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.CheckEvent;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Listhead;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;

public class GListBoxHead extends Listhead implements AfterCompose {

  private static final long serialVersionUID = 4406401608439762152L;

  private static class MenuItemListener implements EventListener<CheckEvent> {

    FilteredColumn column;

    @Override
    public void onEvent(CheckEvent event) throws Exception {
      // Hiding a GListHeader this way also clears its filter, via that class's setVisible.
      column.setVisible(event.isChecked());
    }

    @ConstructorProperties({"column"})
    public MenuItemListener(FilteredColumn column) {
      this.column = column;
    }
  }

  private boolean autoGenerateMenuPopup = false;

  @Override
  public void setMenupopup(String mpop) {
    // The match ignores case, so "AUTO" also triggers generation; any other value goes to Listhead
    // as a popup id.
    if ("auto".equalsIgnoreCase(mpop)) {
      autoGenerateMenuPopup = true;
    } else {
      super.setMenupopup(mpop);
    }
  }

  @Override
  public void afterCompose() {
    // The popup is built before the headers are initialised, so menu labels and checks reflect
    // each header's state before init runs, e.g. before a blank tooltip is filled from the label.
    generateMenupopup();
    for (Object child : getChildren()) {
      if (child != this && child instanceof GListHeader) {
        GListHeader gListHeader = (GListHeader) child;
        gListHeader.init();
      }
    }
  }

  private void generateMenupopup() {
    if (!autoGenerateMenuPopup) {
      return;
    }
    Menupopup menupopup = new Menupopup();
    menupopup.setId(getUuid() + getId() + "_menupopup");
    // Attached to the parent of the listbox, which must exist by afterCompose.
    menupopup.setParent(getParent().getParent());

    for (Component comp : getChildren()) {
      // With auto generation, every child of this head must be a GListHeader, or this cast fails.
      GListHeader header = (GListHeader) comp;
      Menuitem menuitem = new Menuitem(header.getLabel());
      menuitem.setCheckmark(true);
      menuitem.setAutocheck(true);
      menuitem.setChecked(header.isVisible());
      menuitem.addEventListener("onCheck", new GListBoxHead.MenuItemListener(header));
      menuitem.setParent(menupopup);
    }

    super.setMenupopup(menupopup.getId());
    // Resetting the flag means a second afterCompose does not build a duplicate popup.
    autoGenerateMenuPopup = false;
  }
}
