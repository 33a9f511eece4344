/*
 * Lists the dialog kinds and maps each to the CSS classes of its icon; an unmatched constant falls
 * back to the information icon.
 */
package com.lordetia.corp.libs.zkcomponents.components.messagebox;

/**
 * Tipo de diálogo.
 *
 */
public enum MessageBoxType {

    QUESTION,
    INFO,
    WARNING,
    ERROR;

    public String getIcon() {
        switch (this) {
            case QUESTION:
                return "z-msgbox z-msgbox-question";
            case INFO:
                return "z-msgbox z-msgbox-information";
            case WARNING:
                return "z-msgbox z-msgbox-exclamation";
            case ERROR:
                return "z-msgbox z-msgbox-error";
            default:
                return "z-msgbox z-msgbox-information";
        }
    }
}
