package com.lordetia.corp.libs.zkcomponents.components.ajax;

import com.lordetia.corp.libs.common.exception.BadProgrammerException;
import com.lordetia.corp.libs.zkcomponents.components.menu.AppMenuItem;

import java.util.Set;

import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Div;

/**
 * Container general para renderizar todo el contenido de las paginas con Ajax.
 * 
 */
public class AjaxContainer extends Div implements AfterCompose {
	
	private static final long serialVersionUID = -1828962917894343103L;

	public void afterCompose() {
		// The desktop attribute is set elsewhere; a missing value counts as disabled, so pages
		// without full Ajax skip all of this.
		Boolean fullAjaxEnabled = (Boolean)getDesktop().getAttribute(AppMenuItem.FULL_AJAX_ENABLED_DESKTOP_ATTRIBUTE);
		// Si no se habilito el full ajax entonces no hago nada.
		if (fullAjaxEnabled == null || !fullAjaxEnabled.booleanValue()) return;
		
		// Solo puede haber uno por desktop.
		if (getDesktop().getAttribute(AppMenuItem.AJAX_CONTAINER_DESKTOP_ATTRIBUTE) != null) {
			// The guard runs after the enable check, so a second container only fails when full
			// Ajax is on.
			throw new BadProgrammerException("You are very stupid! Only one ajaxContainer must be present!");
		}
		
		// Lo seteo al desktop como inicializado.
		getDesktop().setAttribute(AppMenuItem.AJAX_CONTAINER_DESKTOP_ATTRIBUTE, this);
		
		// Recibo la lista de los items active y los creo inmediatamente. 
		@SuppressWarnings("unchecked")
		Set<AppMenuItem> menuItems = (Set<AppMenuItem>)getDesktop().getAttribute(AppMenuItem.MENU_ITEMS_LIST_DESKTOP_ATTRIBUTE);
		// Only active items get their content prepared here; inactive ones are left untouched.
		if (menuItems != null) {
			for (AppMenuItem menuItem : menuItems) {
				if (menuItem.isActive()) {
					menuItem.prepareContent();
				}
			}
		}
	}
}
