/*
 * A ZK grid that renders each row from one of its own named templates, choosing the template per
 * row by evaluating a SpEL expression. In afterCompose it installs a private renderer that creates
 * GTemplateEditableRow instances. The renderer hands each row the grid's flags, validator,
 * arguments, model size and the parsed expression, then asks the row to render itself. When the
 * paging mold is used with a lazy model, the page size comes from the model unless it was set
 * explicitly. Events given to mediate are re-sent from this grid as forward events.
 */
package com.lordetia.corp.libs.zkcomponents.components.grid;

import com.lordetia.corp.libs.springzk.spring.ZKValidator;
import com.lordetia.corp.libs.zkcomponents.components.grid.row.GTemplateEditableRow;
import com.lordetia.corp.libs.zkcomponents.components.mediator.Mediator;
import com.lordetia.corp.libs.zkcomponents.components.mesh.model.AbstractLazyModel;

import java.util.Map;

import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.zkoss.spring.SpringUtil;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.RowRendererExt;

public class GGrid extends Grid implements Mediator, AfterCompose {
    
    private class TemplateGridRowRenderer implements RowRenderer<Object>, RowRendererExt {
        
        private final Expression expression;

        public TemplateGridRowRenderer() {
            super();
            // The expression is parsed once, from the template field as it stands when the
            // renderer is built in afterCompose, so a later setTemplate call does not change an
            // installed renderer.
            this.expression = new SpelExpressionParser().parseExpression(template);
        }

        @Override
        public void render(Row row, Object data, int index) {
            // This cast holds because newRow always creates a GTemplateEditableRow.
            GTemplateEditableRow<Object> templateRow = (GTemplateEditableRow<Object>) row;
            templateRow.setAjaxValidation(ajaxValidation);
            templateRow.setNotifyChanges(notifyChanges);
            templateRow.setValidator(validator);
            templateRow.setGrid(GGrid.this);
            templateRow.setData(data);
            templateRow.setArguments(arguments);
            // This is the size of the whole model, not the row's position; the row exposes it to
            // templates as the status end.
            templateRow.setSize(getModel().getSize());
            templateRow.setTemplateExpression(expression);
            // Render must run last, since it reads every value set above.
            templateRow.render();            
        }

        @Override
        public Row newRow(Grid grid) {
            return new GTemplateEditableRow<Object>();
        }

        @Override
        public Component newCell(Row row) {
            return null;
        }

        @Override
        public int getControls() {
            return RowRendererExt.DETACH_ON_RENDER;
        }

    }

    private static final long serialVersionUID = -6596941779434226684L;
    
    private boolean ajaxValidation = false;
    private boolean notifyChanges = false;
    /**
     * With this default, an editable row uses the template named 'inline' and any other row uses
     * 'model', so the grid needs templates with both names.
     */
    private String template = "#row.editable ? 'inline' : 'model'";
    /**
     * The arguments are read from the current execution when the grid is constructed, so
     * construction needs an active execution.
     */
    private Map<?, ?> arguments = Executions.getCurrent().getArg();
    /**
     * Set by every setPageSize call, including the one afterCompose makes, so the lazy model's
     * page size is applied at most once and never over an explicit value.
     */
    private boolean pageSizeOverridden = false;
    private ZKValidator validator = (ZKValidator) SpringUtil.getBean(ZKValidator.BEAN_NAME, ZKValidator.class);
    
    @Override
    public void mediate(Event event) {
        Events.sendEvent(new ForwardEvent(event.getName(), this, event));
    }

    @Override
    public void afterCompose() {
        setRowRenderer(new TemplateGridRowRenderer());
        
        ListModel<?> model = getModel();
        // For example, a grid with mold "paging", a lazy model with page size 20 and no page size
        // of its own gets 20; with mold "default" the model value is ignored.
        if (model instanceof AbstractLazyModel && getMold().equals("paging") && !pageSizeOverridden) {
            setPageSize(((AbstractLazyModel)model).getPageSize());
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
