package com.lordetia.corp.libs.springzk.util;

import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.sys.PageCtrl;

/**
 * Adds the content type meta tag and the favicon links to the page head.
 *
 */
public class Composition extends org.zkoss.zk.ui.util.Composition {

	/**
	 * A page that the full-ajax menu includes (fullAjax=true) renders its content without the frame.
	 */
	private static boolean isFullAjax() {
		return "true".equals(Executions.getCurrent().getParameter("fullAjax"));
	}

	@Override
	public void doInit(Page page, Map<String, Object> args) throws Exception {
		if (!isFullAjax()) {
			super.doInit(page, args);
		}
	}

	@Override
	public void doAfterCompose(Page page, Component[] comps) throws Exception {
		if (isFullAjax()) {
			return;
		}
		// The tags go before the head content; the favicon URLs depend on a current ZK execution
		// to build the base path.
		super.doAfterCompose(page, comps);
		((PageCtrl) page).addBeforeHeadTags("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\" />");
		((PageCtrl) page).addBeforeHeadTags("<link rel=\"shortcut icon\" type=\"image/x-icon\" href=\""+ELUtil.getBasePath()+"favicon.ico\" />");
		((PageCtrl) page).addBeforeHeadTags("<link rel=\"icon\" type=\"image/x-icon\" href=\""+ELUtil.getBasePath()+"favicon.ico\" />");
	}

}
