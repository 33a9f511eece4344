package org.zkforge.ckez;

import org.zkoss.zul.Textbox;

/**
 * Stand-in for the ZK CKEditor add-on (not served): a multi-line text input that edits its value
 * as plain text (HTML markup typed in is kept as it is), with ZK's own textbox widget.
 */
public class CKeditor extends Textbox {

	private static final long serialVersionUID = 1L;

	public CKeditor() {
		setMultiline(true);
		setRows(10);
		setWidth("100%");
	}
}
