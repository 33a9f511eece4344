package com.lordetia.corp.libs.zkcomponents.components.menu;

import com.lordetia.corp.libs.common.exception.BadProgrammerException;
import com.lordetia.corp.libs.springzk.interceptor.ElapsedTimeInterceptor;
import com.lordetia.corp.libs.zkcomponents.components.ajax.AjaxContainer;

import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zkplus.theme.Themes;
import org.zkoss.zul.Include;
import org.zkoss.zul.Menu;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;

/**
 * A menu item that marks itself active when it matches the current page. In full-ajax mode it
 * loads its target into the desktop's ajax container instead of navigating.
 */
public class AppMenuItem extends Menuitem implements EventListener<Event>, AfterCompose {

	private static final long serialVersionUID = 8123847472051764996L;
	public static final String FORWARD_SERVLET_PATH = "javax.servlet.forward.servlet_path";
	public static final String FULL_AJAX_ENABLED_DESKTOP_ATTRIBUTE = "fullAjaxEnabled";
	public static final String MENU_ITEMS_LIST_DESKTOP_ATTRIBUTE = "menuItemsList";
	public static final String AJAX_CONTAINER_DESKTOP_ATTRIBUTE = "AJAX_CONTAINER_DESKTOP_ATTRIBUTE";
	
	/**
	 * The queue name is derived from the class, so it does not collide with other desktop queues.
	 */
	private static final String G_MENU_ITEM_QUEUE = AppMenuItem.class + "_ITEM_QUEUE";
	public static final String APPNAME_DESKTOP_ATTRIBUTE = "APPNAME_DESKTOP_ATTRIBUTE";
	private static final ExpressionParser parser = new SpelExpressionParser();
	// Desabilita o comportamento full ajax para o menu item
	private boolean fullAjaxRequestEnabled = true;
	// Propaga o estado de "ativo" para os componentes pais (menus e popups)
    private boolean propagateActivation = true;
    private long expires = 0L;
    private String title;
    private long lastReload = System.currentTimeMillis();
    private transient EvaluationContext context;
    private transient Expression expression;    
    private String urlPath;
    // Usada para evitar de rodar o algoritimo para meters se uma vez.
    private Boolean fullAjaxEnabled;
    private String target;
	private boolean active = false;
    private Component managedContent;
    private static final String ON_RELOAD_EVENT = "onReloadEvent";
     
    /**
     * Notifica para todos os ativos o evento para <code>ON_RELOAD_EVENT</code>.
     */
    public static void reloadActive() {
    	// Only the active item is subscribed to this queue (see setActive), so only that item
    	// reloads.
    	EventQueues.lookup(G_MENU_ITEM_QUEUE, EventQueues.DESKTOP, true).publish(new Event(ON_RELOAD_EVENT));
    }
	
	// Expressão usada para colocar o estado de "ativo" ao item do menu. Usa o nome do zul pura e simplesmente! 
	// Ex.: autoActiveExpression="#{url eq 'menu-item0.zul'}"
	public void setAutoActiveExpression(String exprString) {
		// Parsing happens on set, so an invalid expression fails here, not in afterCompose.
		this.expression = parser.parseExpression(exprString);
	}
	
	@SuppressWarnings("deprecation")
	public void afterCompose() {
		try {
		    // get theurl as defined in the zule file - I need it in order to know if the menu is the same as the page.
            if(urlPath == null) {
                // The forwarded servlet path identifies the page that was actually requested,
                // which is compared against this item's target.
                HttpServletRequest request = (HttpServletRequest) getDesktop().getExecution().getNativeRequest();
                /*
                 * <forward-attribute>javax.servlet.forward.servlet_path</forward-attribute><br>
                 * <forward-attribute>javax.servlet.forward.query_string</forward-attribute><br>
                 */
                Object obj = request.getAttribute(FORWARD_SERVLET_PATH);            
                if(obj != null) {
                   urlPath = obj.toString(); 
                } else {
                   // In case of anonymous it gets null
                   urlPath = "!!INVALID!!";
                }
            }
		
		    // resolve the default expression context
			if(expression != null && context == null) {
				// The context is built only once and only when an expression exists. Later changes
				// to the locale or theme are not seen.
				context = new StandardEvaluationContext();
				context.setVariable("locale", LocaleContextHolder.getLocale().toString());
				context.setVariable("url", urlPath);
				context.setVariable("theme", Themes.getCurrentTheme());
			}
			
		    // here we see if the is full ajax enabled.
			if(fullAjaxEnabled == null) {
				fullAjaxEnabled = (Boolean) getDesktop().getAttribute(FULL_AJAX_ENABLED_DESKTOP_ATTRIBUTE);
				if(fullAjaxEnabled == null) fullAjaxEnabled = false;
			}
			
			// Right, let see where all based page is.
			if(context != null) {
				// When an expression is set, it alone decides the active state and overrides href
				// matching. A non-Boolean result ends up in the catch below.
				setActive((Boolean) expression.getValue(context));
			} else if(fullAjaxEnabled && fullAjaxRequestEnabled) {
			     // in case of full ajax enabled the comparison is between the native page and the target url 
                target = getHref();
                // since we are going to zap the href, first save it
				setHref(null);
				// compare if we are the active or not
                setActive(urlPath.equals(target));
                // lastly register us to the active list.
				register();
				// and do not forget to add the click listener!
                addEventListener("onClick", this);				
			} else {
			    // if have auto full ajax enabled and not enabled for this component or full ajax is not enabled at all, 
                // we ust pe and active if we are in the urlPath page
                setActive(urlPath.equals(getHref()));
			}
		}
		catch(Exception e) {
			// Any failure in this method is reported as an invalid expression, even one unrelated
			// to it.
			throw new InvalidParameterException("The autoActiveExpression is not valid: " + e.getMessage());
		}
	}

	// - here we see if we have an click event
	@SuppressWarnings({ "unchecked", "deprecation" })
	public void onEvent(Event event) {	
	    if(ON_RELOAD_EVENT.equals(event.getName())) {
	        reload();
	        return;
	    }

		// - just in case we remove all the other active items.
		Set<AppMenuItem> menuItems = (Set<AppMenuItem>) getDesktop().getAttribute(MENU_ITEMS_LIST_DESKTOP_ATTRIBUTE);
		// Only items registered in full-ajax mode are in this set, and it assumes registration has
		// happened.
		for(AppMenuItem item : menuItems) {
			item.setActive(false);
		}
		// - if authorized to work with ajax and we have not loaded before, let's do it.
		if(managedContent == null) {
		    Component container = getAjaxContainer();
		    // The Include is created once, on the first click. Later clicks reuse it through
		    // setActive.
		    managedContent = newContent();
		    managedContent.setParent(container);
		}
		// - finally we set as active the menu item commponent. (event listener).
		setActive(true);
		// - Is we need to stop and measure the time, do it now.
		ElapsedTimeInterceptor.tac();
	}
	
	/**
	 * Transforms the active state in behavioral and visual cues to the user.
	 */
    public void setActive(boolean active) {
        // Returning early on an unchanged state avoids re-subscribing, re-styling and extra
        // reloads.
        if(this.active == active) {
            return;
        }
        if(active) {
            setSclass("gg-active");
            getPage().setTitle(prepareTitle());
            EventQueues.lookup(G_MENU_ITEM_QUEUE, EventQueues.DESKTOP, true).subscribe(this);
        } else {
            setSclass("");
            // Removing the queue drops every subscriber on this desktop, not only this item.
            EventQueues.remove(G_MENU_ITEM_QUEUE, EventQueues.DESKTOP);
        }
        if(managedContent != null) {
            managedContent.setVisible(active);
            // should we reload it?
            if(active && expires >= 0 && 
                    (expires == 0 || (System.currentTimeMillis() - lastReload > expires))) {
                reload();   
            }
        }
        setParentActive(getParent(), active);
        // The state is stored last, so the reload and parent propagation above run only on a real
        // change.
        this.active = active;
    }
    
    public void prepareContent() {
        if(managedContent == null) {
            Component container = getAjaxContainer();
            // Adopts existing container content only when there is exactly one child.
            if(container.getChildren().size() == 1) {
                managedContent = container.getChildren().get(0);
            } else {
                throw new BadProgrammerException("During initializing ajax container must have just one child! You're a big loser!");
            }
        }
    }    

    /**
     * Should be done not managed content in an automatic mode.
     */
    private void reload() {
        if(!fullAjaxEnabled || !fullAjaxRequestEnabled) {
            // The redirect does not return early, so the reload bookkeeping below still runs.
            Executions.sendRedirect(target);
        }
        lastReload = System.currentTimeMillis();
        if(managedContent instanceof Include) {
            // An Include only needs invalidating to re-fetch. Other content is replaced by a fresh
            // Include of the target.
            managedContent.invalidate();
        } else if (managedContent != null) {
            managedContent.detach();
            Component container = getAjaxContainer();
            managedContent = newContent();
            managedContent.setParent(container);
        }    
    }

    /**
     * The target's page without the frame, as tall as the container it fills.
     */
    private Include newContent() {
        Include include = new Include(target + "?fullAjax=true");
        include.setVflex("1");
        return include;
    }

    private String prepareTitle() {
        if(title == null) return "";
        // The value "auto" builds the title from the application name attribute and the label, for
        // example "App - Home".
        if("auto".equalsIgnoreCase(title)) {
            String applicationTitle = (String) getDesktop().getAttribute(APPNAME_DESKTOP_ATTRIBUTE);
            if(StringUtils.isNotBlank(applicationTitle)) {
                return applicationTitle + " - " + getLabel();
            } else {
                return getLabel();
            }
        }
        return title;
    }

    @SuppressWarnings("unchecked")
    private void register() {
        Object list = getDesktop().getAttribute(MENU_ITEMS_LIST_DESKTOP_ATTRIBUTE);
		// The set is created lazily and shared per desktop, so all items on the desktop deactivate
		// each other.
		if(list == null) {
			list = new HashSet<AppMenuItem>();
			getDesktop().setAttribute(MENU_ITEMS_LIST_DESKTOP_ATTRIBUTE, list);	
		}
		Set<AppMenuItem> menuItems = (HashSet<AppMenuItem>) list;		
		menuItems.add(this);    	
    }	

    private Component getAjaxContainer() {
        Component container = (Component) getDesktop().getAttribute(AJAX_CONTAINER_DESKTOP_ATTRIBUTE);
        if(container instanceof AjaxContainer) {
            return container;
        } else {
            throw new BadProgrammerException("Are you trying to use full ajax method withow ajax region <g:ajaxContainer /> definition? Are you stupid?");
        }
    }
    
	/**
	 * Propaga este "active" recursivamente de volta aos parents. 
	 * Funciona somente com menu-files nativos.
	 */
	private void setParentActive(Component parent, boolean val) {
		// Propagation climbs through popups and menus. It stops at the first ancestor of any other
		// type, and stops entirely when disabled.
		if(parent == null || !propagateActivation) {
			return;
		}
		if(parent instanceof Menupopup) {
			setParentActive(parent.getParent(), val);
		}
		else if(parent instanceof Menu) {
			if(val) {
				((Menu) parent).setSclass("gg-active");
			} else {
				((Menu) parent).setSclass("");
			}			
			setParentActive(parent.getParent(), val);
		}
		else {
			return;
		}
	}
	
    /**
     * Disable the full ajax request for this page.
     * @param fullAjaxRequestEnabled the fullAjaxRequestEnabled to set
     */
    public void setFullAjaxRequestEnabled(boolean fullAjaxRequestEnabled) {
        this.fullAjaxRequestEnabled = fullAjaxRequestEnabled;
    }

    public void setPropagateActivation(boolean propagateActivation) {
        this.propagateActivation = propagateActivation;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isActive() {
        return active;
    }
}
