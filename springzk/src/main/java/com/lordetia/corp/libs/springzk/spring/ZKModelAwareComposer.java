/*
 * Base selector composer that ties a ZK page to Spring: before composition it reruns @Reload
 * methods when the page changes, then copies the request model held by RequestHolder into matching
 * setters or fields. After composition it wires component fields and @Listen handlers, binding
 * handlers to the AOP proxy when one is exposed. When server push is requested, it enables push
 * and registers itself for desktop cleanup so push is turned off again. Handler calls go through
 * EventMethodAdapter and, like doFinally, publish a timing event via ElapsedTimeInterceptor.tac;
 * helpers expose the DataBinder, the servlet request and ZKValidator checks.
 */
package com.lordetia.corp.libs.springzk.spring;

import com.lordetia.corp.libs.common.exception.BadProgrammerException;
import com.lordetia.corp.libs.springzk.events.adapters.EventMethodAdapter;
import com.lordetia.corp.libs.springzk.interceptor.ElapsedTimeInterceptor;
import com.lordetia.corp.libs.springzk.util.ELUtil;

import java.beans.ConstructorProperties;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.AopContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.DesktopUnavailableException;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.metainfo.ComponentInfo;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.impl.Reflections;
import org.zkoss.zk.ui.util.DesktopCleanup;
import org.zkoss.zkplus.databind.DataBinder;

public class ZKModelAwareComposer<T extends Component> extends SelectorComposer<T> implements DesktopCleanup {

	private static final Logger log = LoggerFactory.getLogger(ZKModelAwareComposer.class);
	
	private static final long serialVersionUID = 6281145129144373527L;

	/**
	 * Injection is optional, so this can be null and the model copy in doBeforeCompose then fails.
	 */
	@Autowired(required=false)
	private transient RequestHolder requestHolder;

	@Autowired
	private transient ZKValidator validator;
	
	@Autowired
	private transient EventMethodAdapter eventMethodAdapter;
	
	private transient Page page;
	private transient Desktop desktop;
	private transient T component;
	
	/**
	 * Set only by a constructor; when true, doAfterCompose turns server push on and cleanup turns
	 * it off.
	 */
	private boolean serverPushEnabled = false;
	
	/**
	 * Filled lazily by getCurrentProxy; being transient, it is null again after deserialization
	 * and is recomputed.
	 */
	private transient ZKModelAwareComposer<T> self;

	private transient Set<Method> reloadMethods = new HashSet<Method>();


	public ZKModelAwareComposer() {
		prepareReloadMethods();
	}

	public ZKModelAwareComposer(boolean serverPushEnabled) {
		this.serverPushEnabled = serverPushEnabled;
		prepareReloadMethods();
	}

	

	/**
	 * AopContext.currentProxy throws IllegalStateException unless a proxy is exposed for the
	 * current call, in which case the composer itself is used; the first answer is cached and
	 * never re-evaluated.
	 */
	public ZKModelAwareComposer<?> getCurrentProxy() {
		if (this.self == null) {
			try {
				// Tries to get the proxied current composer. If is not possible, then get this
				this.self = (ZKModelAwareComposer<T>) AopContext.currentProxy();
			} catch (IllegalStateException e) {
				this.self = this;
			}
		}
		return this.self;
	}

	@Override
	public ComponentInfo doBeforeCompose(Page page, Component parent, ComponentInfo compInfo) {
		
		try {

			// Reload runs on the first compose and whenever a different page object arrives;
			// composing again for the same page skips it.
			if (this.page == null || (this.page != page)) {

				// A second, different page with no @Reload method is treated as a programming
				// error and aborts composition.
				if(this.page != null && reloadMethods.size() == 0){
					throw new BadProgrammerException("Nobody is as Stupid as you! Your page is in a full ajax cicle and you forgot reload your composer! Use @Reload!");
				}
				
				// On the first page, @PostConstruct methods have already been run by the container
				for(Method method : reloadMethods){
					// this.page still holds the previous page here, so null means this is the
					// first compose.
					if(this.page == null){
						if(!method.isAnnotationPresent(PostConstruct.class)){
							ReflectionUtils.invokeMethod(method, getCurrentProxy());
						}
					} else {
						ReflectionUtils.invokeMethod(method, getCurrentProxy());
					}
				}
			}
			
			ComponentInfo componentInfo = super.doBeforeCompose(page, parent, compInfo);
			
			// Recorded only after the reload checks above, which depend on the previous value.
			this.page = page;
			this.desktop = page.getDesktop();
			
			try {

				// Copies each model entry into the composer, by setter or else by field
				Map<String, ?> model = this.requestHolder.getModel();
				Class<?> clazz = this.getClass();

				// Example: entry userName -> "ann" calls setUserName(String) if present, else sets
				// a field named userName; keys matching neither are skipped silently.
				for (Map.Entry<String, ?> entry : model.entrySet()) {
					// The setter is matched on the value's exact runtime class; a setter declared
					// with a supertype parameter is not found and the field path is used instead.
					// A null value goes to the setter of that name, whatever its parameter.
					Method method = ReflectionUtils.findMethod(clazz, "set" + StringUtils.capitalize(entry.getKey()),
							entry.getValue() == null ? null : new Class<?>[] { entry.getValue().getClass() });
					if (method != null) {
						ReflectionUtils.makeAccessible(method);
						ReflectionUtils.invokeMethod(method, getCurrentProxy(), new Object[]{entry.getValue()});

					} else {

						Field field = ReflectionUtils.findField(clazz, entry.getKey());
						if (field != null) {
							ReflectionUtils.makeAccessible(field);
							ReflectionUtils.setField(field, getCurrentProxy(), entry.getValue());
						}

					}

				}

			} catch(RuntimeException e){
				// Any runtime failure, such as a missing requestHolder, only gets a trace log;
				// entries already copied stay set and the rest are skipped.
				log.trace("Error setting model entries into composer.", e);
			} catch (Exception e) {
				// There is no one problem in this.
				// Just a "not in request" request 
				log.trace("Model not found in current context. Probably not in a request scope.", e);
			}

			return componentInfo;

		} catch (RuntimeException e) {
			throw e;
		}
	}

	@Override
	public void doAfterCompose(T component) throws Exception {
		// Stored before wiring so getDataBinder and getComponent work inside listeners.
		this.component = component;
		// Fields are wired on this instance, while the listeners below are bound to
		// getCurrentProxy.
		Selectors.wireComponents(component, this, false);
		this.wireEventListeners(component);

		if (this.serverPushEnabled) {
			// Push is enabled only if off, and registering as DesktopCleanup makes cleanup run
			// when the desktop ends.
			if (!this.desktop.isServerPushEnabled()) {
				this.desktop.enableServerPush(true);
			}
			this.desktop.addListener(this);
		}
	}
	
	@Override
	public void doFinally() throws Exception {
		super.doFinally();
		// Publishes onTime to the desktop time queue after every composition, once the
		// superclass's finally step has run.
		ElapsedTimeInterceptor.tac();
	}

	@Override
	public void cleanup(Desktop desktop) throws Exception {
		// Disables server push whether or not this composer was the one that enabled it.
		if(this.serverPushEnabled){
			desktop.enableServerPush(false);
		}

	}

	/**
	 * Looks on the root component first, then on the page; page and component are null until both
	 * compose steps have run, and the result itself may be null.
	 */
	protected DataBinder getDataBinder(){
		DataBinder binder = (DataBinder) component.getAttribute("binder");
		if(binder == null){
			binder = (DataBinder) page.getAttribute("binder");
		}
		return binder;
	}

	/**
	 * Relies on Spring's RequestContextHolder being bound to a servlet request on this thread;
	 * otherwise the cast or the call fails.
	 */
	protected HttpServletRequest getRequest(){
		return ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
	}

	
	/**
	 * Uses the binder found by getDataBinder and no suffix ignore list.
	 */
	protected void validate(Object value) {
		this.validate(value, this.getDataBinder(), null);
	}


	protected void validate(Object value, DataBinder binder) {
		this.validator.validate(value, binder, null);
	}

	protected void validate(Object value, DataBinder binder, List<String> bindingSuffixIgnoreList) {
		this.validator.validate(value, binder, bindingSuffixIgnoreList);
	}

	protected void throwWrongValues(Component component, String message) {
		this.validator.throwWrongValues(component, message);
	}

	/**
	 * Resolves the key through ELUtil.getMessage before raising the wrong-value error.
	 */
	protected void throwWrongValuesI18n(Component component, String key) {
		this.throwWrongValues(component, ELUtil.getMessage(key));
	}

	protected void throwWrongValues(DataBinder dataBinder, String bindingSuffix, String message) {
		this.validator.throwWrongValues(dataBinder, bindingSuffix, message);
	}

	protected void throwWrongValuesI18n(DataBinder dataBinder, String bindingSuffix, String key, Object... args) {
		this.throwWrongValues(dataBinder, bindingSuffix, ELUtil.getMessage(key, args));
	}

	/**
	 * Does nothing until doBeforeCompose has stored a desktop; each activate must be paired with
	 * deactivateServerPush.
	 */
	protected void activateServerPush() throws DesktopUnavailableException,
			InterruptedException {
		if (this.desktop != null) {
			Executions.activate(this.desktop);
		}
	}

	protected void deactivateServerPush() {
		if (this.desktop != null) {
			Executions.deactivate(this.desktop);
		}
	}

	private static String[][] splitListenAnnotationValues(String str) {
		List<String[]> result = new ArrayList<String[]>();
		final int len = str.length();
		boolean inSqBracket = false;
		boolean inQuote = false;
		boolean escaped = false;
		String evtName = null;
		int i = 0;
		for (int j = 0; j < len; ++j) {
			final char c = str.charAt(j);
			if (escaped)
				escaped = false;
			else
				switch (c) {
				case '\\':
					escaped = true;
					break;
				case '\'':
				case '"':
					inQuote = !inQuote;
					break;
				case '[':
					inSqBracket = true;
					break;
				case ']':
					inSqBracket = false;
					break;
				case ';':
					if (inQuote)
						continue;

					// An empty selector, as in "onClick=;" or ";;", is rejected.
					String target = str.substring(i, j).trim();
					if (target.length() == 0)
						throw new UiException("Illegal value of @Listen: " + str);

					result.add(new String[] { evtName, target });
					i = j + 1;
					evtName = null;
					break;
				case '=':
					if (inSqBracket || inQuote)
						continue;

					if (evtName != null)
						throw new UiException("Illegal value of @Listen: " + str);

					evtName = str.substring(i, j).trim();
					final int l = 2;// "on".length()
					// The name needs at least three characters, an "on" prefix and an upper-case
					// third letter, so "onclick" or "on" fails.
					if (evtName.length() < l + 1 || !evtName.startsWith("on") || !Character.isUpperCase(evtName.charAt(l)))
						throw new UiException("Illegal value of @Listen: " + str);
					i = j + 1;
					break;
				}
		}

		// A trailing segment without ';' is kept; a trailing ';' leaves nothing to add here.
		if (i < len) {
			final String last = str.substring(i).trim();
			if (last.length() > 0)
				result.add(new String[] { evtName, last });
		}
		return result.toArray(new String[0][0]);
	}

	/**
	 * Equality looks only at the handler method, not the controller, so wireEventListeners treats
	 * a listener for the same method on a component as already present.
	 */
	private class ComposerEventListener implements EventListener<Event> {
		final private Method method;
		final private Object controller;

		public void onEvent(Event event) throws Exception {
			invoke(event, this.method, this.controller);
		}
		
		@Override
		public boolean equals(Object other) {
			if(other == null || !other.getClass().equals(ComposerEventListener.this.getClass())){
				return false;
			}
			return this.method.equals(((ComposerEventListener) other).method);
		}
		@ConstructorProperties({ "method", "controller" })
		public ComposerEventListener(Method method, Object controller) {
			this.method = method;
			this.controller = controller;
		}
	}

	/**
	 * Nested ForwardEvents are unwrapped to the innermost origin so the handler sees the original
	 * event.
	 */
	void invoke(Event event, Method method, Object object) throws Exception {
		// handle ForwardEvent
		while (event instanceof ForwardEvent) {
			event = ((ForwardEvent) event).getOrigin();
		}

		// The timing event is published only when the handler returns normally; access and
		// argument errors become BadProgrammerException naming the method, and other exceptions
		// pass through unchanged.
		try {
			this.eventMethodAdapter.invoke(object, method, event);
			ElapsedTimeInterceptor.tac();
		} catch (IllegalAccessException e) {
			throw new BadProgrammerException("Is not possible to invoke the method" + method
					+ "! Make an adapter or review your method parameters! Stupid!", e);
		} catch (IllegalArgumentException e) {
			throw new BadProgrammerException("Is not possible to invoke the method" + method
					+ "! Make an adapter or review your method parameters! Stupid!", e);
		}
	}

	private void wireEventListeners(final T component) {

		Reflections.forMethods(this.getClass(), Listen.class, new Reflections.MethodRunner<Listen>() {

			public void onMethod(Class<?> clazz, Method method, Listen anno) {
				if ((method.getModifiers() & Modifier.STATIC) != 0)
					throw new UiException("Cannot add forward to static method: " + method.getName());

				for (String[] strs : splitListenAnnotationValues(anno.value())) {
					String name = strs[0];
					if (name == null)
						name = "onClick";

					// Selectors are evaluated from the composed root component.
					Iterable<Component> iter = Selectors.iterable(component, strs[1]);
					for (Component c : iter) {
						boolean found = false;
						ComposerEventListener newListener = new ComposerEventListener(method, getCurrentProxy());
						// Skipping equal listeners keeps repeated compositions on the same
						// components from adding duplicate handlers.
						for(EventListener<?> listener : c.getEventListeners(name)){
							if(newListener.equals(listener)){
								found = true;
								break;
							}
						}
						if(!found){
							c.addEventListener(name, newListener);
						}
					}
				}
			}
		});
	}

	private void prepareReloadMethods() {
		ReflectionUtils.doWithMethods(this.getClass(), new ReflectionUtils.MethodCallback() {

			private Set<String> methods = new HashSet<String>();

			@Override
			public void doWith(Method method) throws IllegalArgumentException, IllegalAccessException {
				if (method.isAnnotationPresent(Reload.class)) {
					if(method.getParameterTypes().length > 0){
						throw new BadProgrammerException("Unable to invoke a method " + method + 
								" with @Reload if this method has parameters! Stupid!");
					}
					if (!this.methods.contains(method.getName())) {
						this.methods.add(method.getName());
						ReflectionUtils.makeAccessible(method);
						ZKModelAwareComposer.this.reloadMethods.add(method);
					}
				}
			}
		});
	}

	public RequestHolder getRequestHolder() {
		return requestHolder;
	}

	/**
	 * Page and desktop stay null until doBeforeCompose, and component stays null until
	 * doAfterCompose.
	 */
	public Page getPage() {
		return page;
	}

	public Desktop getDesktop() {
		return desktop;
	}

	public T getComponent() {
		return component;
	}

	public boolean isServerPushEnabled() {
		return serverPushEnabled;
	}
}
