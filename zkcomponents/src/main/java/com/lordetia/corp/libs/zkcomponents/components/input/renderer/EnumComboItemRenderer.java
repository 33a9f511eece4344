/*
 * Renders combo items for objects shown by their own toString text, usually enum constants. The
 * label is that text, optionally looked up as a message key. An optional image comes from a
 * Velocity template using the same "#{}", "#{enum}" and "#{property}" rewrites as the EL-based
 * renderer. A null object produces a blank label and a null value.
 */
package com.lordetia.corp.libs.zkcomponents.components.input.renderer;

import com.lordetia.corp.libs.springzk.util.ELUtil;
import com.lordetia.corp.libs.util.velocity.VelocityUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.ComboitemRenderer;

public class EnumComboItemRenderer implements ComboitemRenderer<Object> {

  private boolean i18nEval;
  private String imageExpression;

  @Override
  public void render(Comboitem item, Object data, int index) throws Exception {
    // The default single space is what a null object ends up with, since the branch below is
    // skipped.
    String label = " ";
    Map<String, Object> map = new HashMap<>();
    if (data != null) {
      map.put("data", data);
      map.put("toStringValue", data.toString());
      if (data.getClass().isEnum()) {
        // Uses the declared constant name even if toString is overridden, lower-cased, e.g. DRAFT
        // gives "draft".
        map.put("enum", data.getClass().getMethod("name").invoke(data).toString().toLowerCase());
      }
      label = data.toString();
      if (i18nEval) {
        // Translation happens after the raw text is stored in the map, so the image template still
        // sees the untranslated "toStringValue".
        label = ELUtil.getMessage(label);
      }
      if (StringUtils.isNotBlank(imageExpression)) {
        // Generic "#{" must be rewritten last, or "#{}" and "#{enum}" would turn into data
        // property references.
        String replacedExpression = imageExpression.replaceAll("#\\{}", "\\$!{toStringValue}")
            .replaceAll("#\\{enum}", "\\$!{enum}")
            .replaceAll("#\\{", "\\$!{data.");
        try {
          item.setImage(VelocityUtils.eval(replacedExpression, map));
        } catch (Exception e) {
          throw new RuntimeException("Error parsing imageExpression: " + imageExpression + " finalExpression: " + replacedExpression, e);
        }
      }
    }
    item.setLabel(label);
    item.setValue(data);
  }

  public void setI18nEval(boolean i18nEval) {
    this.i18nEval = i18nEval;
  }

  public void setImageExpression(String imageExpression) {
    this.imageExpression = imageExpression;
  }
}
