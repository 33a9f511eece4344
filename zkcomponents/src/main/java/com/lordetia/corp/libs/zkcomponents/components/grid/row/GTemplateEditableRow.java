/*
 * A grid row that builds its children from one of the grid's templates and binds them to its data
 * item. The grid's renderer sets the grid, data, arguments, size, validator and template
 * expression, then calls render. Render picks the template name from the expression and replaces
 * all the row's children. It unwraps a single Div result into the row, binds the new components
 * with an AnnotateDataBinder and registers onLoadOnSave listeners. Events passed to mediate are
 * forwarded up with the row's data and binder. onSubmit and onCancel clear the editable flag,
 * onInlineEdit sets it, and every mediated event re-renders the row.
 */
package com.lordetia.corp.libs.zkcomponents.components.grid.row;

import com.lordetia.corp.libs.common.exception.BadProgrammerException;
import com.lordetia.corp.libs.springzk.spring.ZKValidator;
import com.lordetia.corp.libs.zkcomponents.components.mediator.Mediator;
import com.lordetia.corp.libs.zkcomponents.components.mediator.MediatorUtils;
import com.lordetia.corp.libs.zkcomponents.events.DataBinderEvent;

import java.util.Collection;
import java.util.Map;

import org.springframework.expression.Expression;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.zkoss.bind.impl.AbstractForEachStatus;
import org.zkoss.xel.VariableResolver;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.util.Template;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.Binding;
import org.zkoss.zkplus.databind.DataBinder;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Row;

public class GTemplateEditableRow<T> extends Row implements Mediator, EventListener<Event> {
    
    private static final long serialVersionUID = 7493470165022700154L;
    private boolean editable = false;
    
    private boolean ajaxValidation = false;
    private boolean notifyChanges = false;
    private ZKValidator validator;
    private T data;
    private Map<?, ?> arguments;
    private DataBinder dataBinder;
    private Grid grid;
    private int size;
    private Expression templateExpression;
    
    private Mediator mediator = null;
    
    @Override
    public void setParent(Component parent) {
        super.setParent(parent);
        // The mediator is looked up again on each attach, so events follow the row's current
        // parent.
        mediator = MediatorUtils.extractMediator(parent);
    }

    @Override
    public void mediate(Event event) {
        // Forwarding happens before the flag change and re-render, so receivers still see the
        // binder of the children being replaced.
        MediatorUtils.forward(new DataBinderEvent(event.getName(), this, this.getData(), this.getDataBinder()), this.mediator);
        
        // Editable control
        if ("onSubmit".equals(event.getName())) {
            editable = false;
        } else if ("onCancel".equals(event.getName())) {
            editable = false;
        } else if ("onInlineEdit".equals(event.getName())) {
            editable = true;
        }
        // The row re-renders for every mediated event name, not only the three above.
        this.render();
    }
    
    @Override
    public void onEvent(Event event) {
        // Change events are validated and/or passed on as mediated events only when the matching
        // flag is on; otherwise they are dropped.
        if ("onLoadOnSave".equals(event.getName())) {
            if (ajaxValidation) {
                validator.validate(event);
            }
            if (notifyChanges) {
                this.mediate(event);
            }
        } else {
            // Any other event, such as onDrop, is forwarded to the mediator unchanged.
            MediatorUtils.forward(event, this.mediator);
        }
    }
    
    public void render() {
        // A detached row has no grid to render into, so render does nothing until it is attached.
        if (this.getParent() == null) {
            return;
        }        
        
        // The status object reads the row's live index, data and size on each call instead of
        // copying them.
        final AbstractForEachStatus iterStatus = new AbstractForEachStatus() {
            
            private static final long serialVersionUID = 8958896754740148044L;

            @Override
            public int getIndex() {
                return GTemplateEditableRow.this.getIndex();
            }

            @Override
            public Object getEach() {
                return GTemplateEditableRow.this.data;
            }

            @Override
            public Integer getEnd() {
                return GTemplateEditableRow.this.size;
            }
        };
        
        StandardEvaluationContext context = new StandardEvaluationContext();
        context.setVariable("row", this);
        context.setVariable("each", this.data);
        context.setVariable("status", iterStatus);
        // For example, with the default expression and editable set to true this yields "inline".
        // The result must be a String or the cast fails.
        String templateName = (String) this.templateExpression.getValue(context);
        
        // Templates are looked up on the grid given through setGrid, so the grid must be set
        // before render.
        Template template = grid.getTemplate(templateName);
        if (template == null) {
            throw new BadProgrammerException("Template " 
                    + templateName 
                    + " not found! Check the template expression or the template names in the zul!");
        }
        // All old children are removed first, so the new template's components fully replace the
        // previous ones.
        while (this.getFirstChild() != null) {
            this.getFirstChild().detach();
        }
        Component[] newComponents = template.create(
                    this,
                    null,
                    new VariableResolver() {
                        // Variables resolve in this order: the data as each, the status object,
                        // then the grid's execution arguments; any other name gives null.
                        public Object resolveVariable(String name) {
                            if ("each".equals(name)) {
                                return GTemplateEditableRow.this.data;
                            }
                            if ("status".equals(name)) {
                                return iterStatus;
                            }
                            if (GTemplateEditableRow.this.arguments != null) {
                                return GTemplateEditableRow.this.arguments.get(name);
                            }
                            return null;
                        }
                    },
                    null);

        // A single Div result acts only as a wrapper: its children move into the row, and its
        // style, classes and drag and drop settings are copied onto the row.
        if (newComponents != null && newComponents.length == 1 && newComponents[0] instanceof Div) {
            Div wrapper = (Div)newComponents[0];
            newComponents = new Component[wrapper.getChildren().size()];
            newComponents = wrapper.getChildren().toArray(newComponents);
            wrapper.detach();
            
            for (Component component : newComponents) {
                component.setParent(this);
            }
            
            setStyle(wrapper.getStyle());
            setZclass(wrapper.getZclass());
            setSclass(wrapper.getSclass());
            setDraggable(wrapper.getDraggable());
            setDroppable(wrapper.getDroppable());
            
            // The drop listener is added only when the droppable value is "true" in any case.
            if ("true".equalsIgnoreCase(getDroppable())) {
                addEventListener("onDrop", this);
            }
        }
        
        // After unwrapping, the binder covers the moved children rather than the discarded Div.
        this.dataBinder = new AnnotateDataBinder(newComponents);
        this.dataBinder.bindBean("each", data);
        this.dataBinder.loadAll();
        
        // Bound components get the change listener only when validation or change notification is
        // on.
        if (ajaxValidation || notifyChanges) {
            Collection<Binding> bindings = dataBinder.getAllBindings();
            for (Binding binding : bindings) {
                binding.getComponent().addEventListener("onLoadOnSave", this);
            }
        }
        
        // The row itself always listens for onLoadOnSave, whatever the flags.
        addEventListener("onLoadOnSave", this);
    }

    /**
     * Read by the default template expression as #row.editable.
     */
    public boolean isEditable() {
        return editable;
    }

    public void setAjaxValidation(boolean ajaxValidation) {
        this.ajaxValidation = ajaxValidation;
    }

    public void setNotifyChanges(boolean notifyChanges) {
        this.notifyChanges = notifyChanges;
    }

    public void setValidator(ZKValidator validator) {
        this.validator = validator;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setArguments(Map<?, ?> arguments) {
        this.arguments = arguments;
    }

    public DataBinder getDataBinder() {
        return dataBinder;
    }

    public void setGrid(Grid grid) {
        this.grid = grid;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTemplateExpression(Expression templateExpression) {
        this.templateExpression = templateExpression;
    }
    
}
