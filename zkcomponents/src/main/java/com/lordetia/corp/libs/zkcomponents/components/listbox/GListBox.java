/*
 * A listbox that renders every row through GTemplateEditableListItem, handing each row its shared
 * settings and a SpEL template expression. It also turns ZK selection into MeshSelectEvent. Its
 * own onSelect listener stops plain SelectEvents and resends them as MeshSelectEvent, while the
 * Mediator entry point forwards other events. The renderer is installed in afterCompose. Settings
 * that the renderer's construction reads, such as the template, must therefore be applied before
 * composition ends. If the mold is "paging" and the model is an AbstractLazyModel, afterCompose
 * also takes the page size from the model unless one was set explicitly.
 */
package com.lordetia.corp.libs.zkcomponents.components.listbox;

import com.lordetia.corp.libs.springzk.spring.ZKValidator;
import com.lordetia.corp.libs.zkcomponents.components.listbox.listitem.GTemplateEditableListItem;
import com.lordetia.corp.libs.zkcomponents.components.mediator.Mediator;
import com.lordetia.corp.libs.zkcomponents.components.mesh.model.AbstractLazyModel;
import com.lordetia.corp.libs.zkcomponents.events.MeshSelectEvent;

import java.util.Map;

import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.zkoss.spring.SpringUtil;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;
import org.zkoss.zul.ListitemRendererExt;

public class GListBox extends Listbox implements Mediator, EventListener<SelectEvent<? extends Listitem, Object>>, AfterCompose {

    private static final long serialVersionUID = 6299185817911240561L;

    private class TemplateListItemRenderer implements ListitemRenderer<Object>, ListitemRendererExt {

        /**
         * Parsed once, when the renderer is created in afterCompose, from the template value
         * current at that moment; later setTemplate calls do not affect this renderer.
         */
        private final Expression expression = new SpelExpressionParser().parseExpression(template);

        @Override
        public void render(Listitem listitem, Object obj, int i) {
            // The cast holds because newListitem below supplies GTemplateEditableListItem
            // instances for this renderer.
            GTemplateEditableListItem<Object> editableListItem = (GTemplateEditableListItem<Object>) listitem;

            editableListItem.setAjaxValidation(ajaxValidation);
            editableListItem.setValidator(validator);
            editableListItem.setNotifyChanges(notifyChanges);
            editableListItem.setListBox(GListBox.this);
            editableListItem.setData(obj);
            editableListItem.setArguments(arguments);
            // Each row is told the model's total size at the moment it is rendered.
            editableListItem.setSize(GListBox.this.getModel().getSize());
            editableListItem.setTemplateExpression(expression);

            editableListItem.render();
        }

        @Override
        public Listitem newListitem(Listbox lb) {
            return new GTemplateEditableListItem<>();
        }

        @Override
        public Listcell newListcell(Listitem listitem) {
            return null;
        }

        @Override
        public int getControls() {
            // Tells ZK to detach the list item while it is being rendered.
            return DETACH_ON_RENDER;
        }
    }

    private boolean ajaxValidation = false;
    private boolean notifyChanges = false;
    /**
     * The default SpEL template yields 'inline' or 'model' depending on the editable property of
     * the "listitem" variable.
     */
    private String template = "#listitem.editable ? 'inline' : 'model'";
    /**
     * Captured at construction, so the box must be created inside an active ZK execution; the same
     * map is passed to every row.
     */
    private Map<?, ?> arguments = Executions.getCurrent().getArg();
    /**
     * Set by any setPageSize call, including the one made in afterCompose, so the lazy model's
     * page size is applied at most once and never over an explicit value.
     */
    private boolean pageSizeOverridden = false;

    private ZKValidator validator = (ZKValidator) SpringUtil.getBean(ZKValidator.BEAN_NAME, ZKValidator.class);

    public GListBox() {
        addEventListener("onSelect", this);
    }

    @Override
    public void mediate(Event event) {
        if ("onConfirmSelect".equals(event.getName())) {
            // A confirm gesture becomes a MeshSelectEvent carrying the currently selected items,
            // sent synchronously with this listbox as target.
            Events.sendEvent(new MeshSelectEvent<>(event.getName(), GListBox.this, getSelectedItems()));
        } else {
            Events.sendEvent(new ForwardEvent(event.getName(), GListBox.this, event));
        }
    }

    @Override
    public void onEvent(SelectEvent<? extends Listitem, Object> selectEvent) {

        // MeshSelectEvents pass through untouched, which also keeps the resent event from being
        // converted again when it reaches this listener.
        if (!(selectEvent instanceof MeshSelectEvent)) {
            // Paramos la propagación del evento y lo reenviamos como MeshSelectEvent
            selectEvent.stopPropagation();
            Events.sendEvent(new MeshSelectEvent<>(selectEvent.getName(), selectEvent.getTarget(), selectEvent.getSelectedItems()));
        }
    }

    public void afterCompose() {
        setItemRenderer(new TemplateListItemRenderer());

        final ListModel<?> model = getModel();
        // Only the paging mold shows pages, and pageSizeOverridden keeps a size from the markup or
        // code.
        if ((model instanceof AbstractLazyModel) && getMold().equals("paging") && !pageSizeOverridden) {
            setPageSize(((AbstractLazyModel) model).getPageSize());
        }
    }

    @Override
    public void setPageSize(int pgsz) throws WrongValueException {
        super.setPageSize(pgsz);
        pageSizeOverridden = true;
    }

    public void setAjaxValidation(boolean ajaxValidation) {
        this.ajaxValidation = ajaxValidation;
    }

    public void setNotifyChanges(boolean notifyChanges) {
        this.notifyChanges = notifyChanges;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}
