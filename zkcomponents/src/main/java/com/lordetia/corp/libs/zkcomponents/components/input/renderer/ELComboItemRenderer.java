/*
 * Renders each combo item from configurable Velocity templates: the label, an optional description
 * and an optional image are built from the bound object, and the object itself becomes the item
 * value. Before each evaluation, the EL-style "#{...}" placeholders are rewritten into Velocity
 * references against a per-item context. That context holds the object, its toString value and,
 * for enums, its lower-cased constant name. The label may then be used as a message key. A null
 * object gets only its value set.
 */
package com.lordetia.corp.libs.zkcomponents.components.input.renderer;

import com.lordetia.corp.libs.springzk.util.ELUtil;
import com.lordetia.corp.libs.util.velocity.VelocityUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.ComboitemRenderer;

public class ELComboItemRenderer implements ComboitemRenderer<Object> {

  /**
   * When true, the evaluated label is treated as a message key and replaced by ELUtil.getMessage's
   * result.
   */
  private boolean i18nEval;
  /**
   * Required whenever rendering a non-null object, because it is evaluated unconditionally in that
   * branch.
   */
  private String labelExpression;
  private String descriptionExpression;
  private String imageExpression;

  @Override
  public void render(Comboitem item, Object data, int index) throws Exception {

    Map<String, Object> map = new HashMap<>();
    map.put("data", data);
    if (data != null) {
      map.put("toStringValue", data.toString());
      if (data.getClass().isEnum()) {
        // Calls name() reflectively so the constant's declared name is used even if toString is
        // overridden, e.g. RED becomes "red".
        map.put("enum", data.getClass().getMethod("name").invoke(data).toString().toLowerCase());
      }
      if (StringUtils.isNotBlank(imageExpression)) {
        // The replacement order matters: "#{}" and "#{enum}" must be handled before the generic
        // "#{" rule, or they would become "$!{data.}" and "$!{data.enum}". For example,
        // "img/#{enum}.png" becomes "img/$!{enum}.png".
        String replacedExpression = imageExpression.replaceAll("#\\{}", "\\$!{toStringValue}")
            .replaceAll("#\\{enum}", "\\$!{enum}")
            .replaceAll("#\\{", "\\$!{data.");
        try {
          item.setImage(VelocityUtils.eval(replacedExpression, map));
        } catch (Exception e) {
          throw new RuntimeException("Error parsing imageExpression: " + imageExpression + " finalExpression: " + replacedExpression, e);
        }
      }
      // "#{name}" becomes "$!{data.name}"; the quiet "$!" form makes Velocity render nothing for a
      // null property instead of the literal reference.
      String label = VelocityUtils.eval(labelExpression.replaceAll("#\\{", "\\$!{data."), map);
      if (label.isEmpty()) {
        // A single space stands in for an empty result, so the item is not left without a label.
        label = " ";
      }
      if (i18nEval) {
        label = ELUtil.getMessage(label);
      }
      item.setLabel(label);
      if (StringUtils.isNotBlank(descriptionExpression)) {
        String description = VelocityUtils.eval(descriptionExpression.replaceAll("#\\{", "\\$!{data."), map);
        // An empty description is not applied, so any description already on the item is kept.
        if (!description.isEmpty()) {
          item.setDescription(description);
        }
      }
    }
    item.setValue(data);
  }

  public void setI18nEval(boolean i18nEval) {
    this.i18nEval = i18nEval;
  }

  public void setLabelExpression(String labelExpression) {
    this.labelExpression = labelExpression;
  }

  public void setDescriptionExpression(String descriptionExpression) {
    this.descriptionExpression = descriptionExpression;
  }

  public void setImageExpression(String imageExpression) {
    this.imageExpression = imageExpression;
  }
}
