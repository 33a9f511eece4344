package com.lordetia.corp.libs.springzk.util;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.sys.PageCtrl;

/**
 * Adds the content type meta tag and the favicon links to the page head.
 *
 */
public class Composition extends org.zkoss.zk.ui.util.Composition {

	@Override
	public void doAfterCompose(Page page, Component[] comps) throws Exception {
		// The tags go before the head content; the favicon URLs depend on a current ZK execution
		// to build the base path.
		super.doAfterCompose(page, comps);
		((PageCtrl) page).addBeforeHeadTags("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\" />");
		((PageCtrl) page).addBeforeHeadTags("<link rel=\"shortcut icon\" type=\"image/x-icon\" href=\""+ELUtil.getBasePath()+"favicon.ico\" />");
		((PageCtrl) page).addBeforeHeadTags("<link rel=\"icon\" type=\"image/x-icon\" href=\""+ELUtil.getBasePath()+"favicon.ico\" />");
	}

}
