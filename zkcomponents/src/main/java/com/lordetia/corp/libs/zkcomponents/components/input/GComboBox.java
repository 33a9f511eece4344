/*
 * A combobox that selects items by value and can build its own model from an enum class name.
 * setModel(String) fills a ListModelList with the enum's constants and installs an
 * EnumComboItemRenderer, while setModel(ListModel) wraps the given model in a blank proxy when
 * empty is set. init creates a model from autoValue's class if none exists, installs an
 * ELComboItemRenderer when no renderer is set, and calls onInitRender. Two separate flags guard
 * init, so it can run twice: once from afterCompose and once from the first setSelectedItem. The
 * empty flag and the expression setters take effect only if they are called before the model or
 * renderer is built.
 */
package com.lordetia.corp.libs.zkcomponents.components.input;

import com.lordetia.corp.libs.zkcomponents.components.input.renderer.ELComboItemRenderer;
import com.lordetia.corp.libs.zkcomponents.components.input.renderer.EnumComboItemRenderer;
import com.lordetia.corp.libs.zkcomponents.components.mesh.model.BlankProxyListModelList;

import lombok.SneakyThrows;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.ListModelList;

public class GComboBox extends Combobox implements AfterCompose {

    private static final long serialVersionUID = 6277048313197363382L;

    /**
     * Si no hay definido un valor, pondrá la opción vacia.
     */
    private boolean empty = false;

    private boolean i18nEval;

    private String labelExpression;

    private String descriptionExpression;

    private String imageExpression;

    /**
     * Para exportar el valor seleccionado.
     */
    private Object autoValue;

    private boolean initSelectItem = false;

    private boolean initAfterCompose = false;

    public void setAutoValue(Object value) {

        // This is a reference comparison, so an equal but distinct object still goes on to
        // reselect.
        if (autoValue == value)
            return;
        autoValue = value;
        setSelectedItem(value);
    }

    /**
     * This reads the current selection rather than the autoValue field, so it reflects what the
     * user picked; it returns null when nothing is selected.
     */
    public Object getAutoValue() {
        if (getSelectedItem() == null)
            return null;
        return getSelectedItem().getValue();
    }

    public String getLabelValue() {
        // With nothing selected this returns an empty string, never null.
        if (getSelectedItem() == null)
            return "";
        else
            return getSelectedItem().getLabel().trim();
    }

    @Override
    public void setModel(ListModel<?> model) {
        // The empty flag is read only here, so it must be set before the model.
        if (empty)
            super.setModel(BlankProxyListModelList.createProxy(model));
        else
            super.setModel(model);
    }

    @SneakyThrows
    public void setModel(String modelClassName) {
        if (modelClassName == null)
            return;
        // A missing class is rethrown unchecked through SneakyThrows; a class that is not an enum
        // leaves the model unchanged.
        Class<?> modelClass = Class.forName(modelClassName);
        if (modelClass.isEnum()) {

            ListModelList model = new ListModelList();

            if (empty) {
                // The null entry goes first, so index 0 is the blank option.
                model.add(null);
            }

            for (Object object : modelClass.getEnumConstants()) {
                model.add(object);
            }

            super.setModel(model);

            // A renderer set earlier is kept.
            if (getItemRenderer() == null) {
                EnumComboItemRenderer renderer = new EnumComboItemRenderer();
                renderer.setI18nEval(i18nEval);
                renderer.setImageExpression(imageExpression);
                setItemRenderer(renderer);
            }
        }
    }

    // ***********************
    // ******* INIT **********
    // ***********************

    @Override
    public void afterCompose() {
        if (!initAfterCompose) {
            init();
            initAfterCompose = true;
        }

    }

    private void setSelectedItem(Object value) {
        if (!initSelectItem) {
            init();
            initSelectItem = true;
        }

        ListModel<?> model = getModel();

        // A null value returns after init without clearing the selection; if nothing matches, the
        // selection is also left as it was.
        if (value == null || model == null)
            return;

        for (int i = 0; i < model.getSize(); i++) {
            if (value.equals(model.getElementAt(i))) {
                setSelectedIndex(i);
                return;
            }
        }
    }

    private void init() {

        // Only an enum value yields a model here, because setModel(String) ignores other classes.
        if (autoValue != null && getModel() == null) {
            setModel(autoValue.getClass().getName());
        }

        if (getModel() != null) {
            // This is skipped when setModel(String) has already installed the enum renderer.
            if (getItemRenderer() == null) {

                ELComboItemRenderer renderer = new ELComboItemRenderer();
                renderer.setI18nEval(i18nEval);
                renderer.setLabelExpression(labelExpression);
                renderer.setDescriptionExpression(descriptionExpression);
                renderer.setImageExpression(imageExpression);
                setItemRenderer(renderer);
            }

            // The inherited handler is called directly with a new event carrying 0, not posted.
            onInitRender(new Event("onInitRender", this, Integer.valueOf(0)));
        }
    }

    // *******************************
    // ******** METODES SET**********
    // *******************************
    public void setEmpty(boolean empty) {
        this.empty = empty;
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
