/*
 * Subclasses CKeditor and adds only its own serialVersionUID.
 */
package com.lordetia.corp.libs.zkcomponents.components.input;

import org.zkforge.ckez.CKeditor;

public class GCKeditor extends CKeditor {

    private static final long serialVersionUID = -1392219057266034515L;

}
