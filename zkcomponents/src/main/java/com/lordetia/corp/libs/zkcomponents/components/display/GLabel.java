/*
 * A Label that accepts any object and turns it into text. A string is used as it is. Other objects
 * go through a format, a Velocity expression or toString. The text can then be looked up as a
 * message, stripped of HTML and cut to a length. Setting a value converts it at once, and
 * afterCompose converts it again, so options set after the value still take effect.
 */
package com.lordetia.corp.libs.zkcomponents.components.display;

import com.lordetia.corp.libs.springzk.util.ELUtil;
import com.lordetia.corp.libs.util.velocity.VelocityUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Label;

public class GLabel extends Label  implements  AfterCompose  {

	private static final long serialVersionUID = 5704764505158602984L;
	private boolean i18nEval = false;
    private String format = null;
    private String expression = null;
    private boolean strip = false;
    /**
     * -1, or any value of zero or below, turns truncation off.
     */
    private int maxChars = -1;

    /**
     * Holds the raw input so afterCompose can convert it again with the final options.
     */
    private Object value;

    @Override
    public void setValue(String value) {
        this.value = value;
        injectValue(value);
    }

    public void setAutoValue(Object value) {
        this.value = value;
        injectValue(value);
    }

    public void afterCompose() {
        injectValue(value);
    }

    private void injectValue(Object data) {
        String str = null;
        if (data != null) {
            // Strings skip format and expression. For other objects, format wins over expression.
            if (data instanceof String) {
                str = (String) data;
            } else if (StringUtils.isNotBlank(format)) {
                // Format %.2f with 3.14159 gives 3.14.
                str = String.format(format, data);
            } else if (StringUtils.isNotBlank(expression)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("data", data);
                // "#{prop}" placeholders become Velocity "${data.prop}" references
                str = VelocityUtils.eval(expression.replaceAll("#\\{", "\\${data."), map);
            } else {
                str = data.toString();
            }
        }
        if (str != null) {
            if (i18nEval) {
                // The converted text is used as the message key.
                str = ELUtil.getMessage(str);
            }
            if (strip) {
                // Tags are removed before entities are decoded, so "&lt;b&gt;" comes out as the
                // literal "<b>".
                str = StringEscapeUtils.unescapeHtml(str.replaceAll("\\<.*?>", ""));
            }
            // maxChars 5 with Hello world gives Hello... because the ellipsis is added after the
            // limit.
            if (maxChars>0 && maxChars < str.length()) {
                str = str.substring(0, maxChars) + "...";
            }
        }
        // Null input shows as an empty string.
        super.setValue(str == null ? "" : str);
    }

    public void setI18nEval(boolean i18nEval) {
        this.i18nEval = i18nEval;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void setStrip(boolean strip) {
        this.strip = strip;
    }

    public void setMaxChars(int maxChars) {
        this.maxChars = maxChars;
    }

}
