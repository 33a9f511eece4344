/*
 * Checks the desktop and execution scopes and ZKViewModel without a running ZK. attributed builds
 * dynamic proxies of Desktop and Execution that keep attributes in a map, and execute makes a new
 * execution on a given desktop current through ExecutionsCtrl. Scoped beans are read through their
 * scoped proxies, and self returns the target's private object so tests can tell which instance
 * answered. leave clears the current execution after each test.
 */
package com.lordetia.corp.libs.springzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.lordetia.corp.libs.springzk.scope.DesktopScoped;
import com.lordetia.corp.libs.springzk.scope.ExecutionScoped;
import com.lordetia.corp.libs.springzk.spring.ZKViewModel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;

/**
 * The ZK scopes and the view model, under executions that stand for ZK's own.
 */
public class ZkScopesTest {

	@DesktopScoped
	public static class PerDesktop {
		private final Object instance = new Object();

		/** The instance behind the scoped proxy (which hands out itself for "this"). */
		public Object self() {
			return instance;
		}
	}

	@ExecutionScoped
	public static class PerExecution {
		private final Object instance = new Object();

		/** The instance behind the scoped proxy (which hands out itself for "this"). */
		public Object self() {
			return instance;
		}
	}

	@Configuration
	@ImportResource("classpath:spring-zk-zk.xml")
	static class Scopes {
	}

	public static class TaskViewModel extends ZKViewModel {
		String name;
		/**
		 * No setter exists, so the view model must write this field directly; Integer rather than
		 * int lets a null argument fit.
		 */
		Integer minutes;

		public void setName(String name) {
			// Upper-casing lets the test tell that the setter was used rather than a direct field
			// write.
			this.name = name.toUpperCase();
		}
	}

	/** Attributes kept in a map, and the id, of a desktop or an execution that these tests stand in for. */
	private static <T> T attributed(Class<T> type, final Object desktop, final Map<?, ?> arg) {
		final Map<String, Object> attributes = new HashMap<>();
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				// Any method not listed answers null, so only these calls behave like the real
				// ones.
				switch (method.getName()) {
					case "getAttribute": return attributes.get(args[0]);
					case "setAttribute": return attributes.put((String) args[0], args[1]);
					case "removeAttribute": return attributes.remove(args[0]);
					case "getDesktop": return desktop;
					// Each proxy gets its own id from its identity hash, which lets a scope tell
					// desktops apart.
					case "getId": return "desktop" + System.identityHashCode(proxy);
					case "getArg": return arg;
					// hashCode and equals go by identity, so each proxy is a distinct key in maps.
					case "hashCode": return System.identityHashCode(proxy);
					case "equals": return proxy == args[0];
					default: return null;
				}
			}
		}));
	}

	private static void execute(Desktop desktop) {
		// Each call installs a fresh execution with no arguments on the given desktop, which
		// starts a new execution scope.
		ExecutionsCtrl.setCurrent(attributed(Execution.class, desktop, Collections.emptyMap()));
	}

	@After
	public void leave() {
		// The current execution would otherwise stay set after the test, so it is cleared here.
		ExecutionsCtrl.setCurrent(null);
	}

	@Test
	public void beansLiveAsLongAsTheirDesktopOrExecution() {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Scopes.class, PerDesktop.class, PerExecution.class);
		PerDesktop perDesktop = context.getBean(PerDesktop.class);
		PerExecution perExecution = context.getBean(PerExecution.class);
		Desktop one = attributed(Desktop.class, null, null);
		Desktop other = attributed(Desktop.class, null, null);

		execute(one);
		Object first = perDesktop.self();
		Object firstExecution = perExecution.self();
		// Within one execution, the execution-scoped bean stays the same instance.
		assertSame(firstExecution, perExecution.self());
		execute(one);
		assertSame(first, perDesktop.self());
		// A new execution on the same desktop keeps the desktop bean but gets a new execution
		// bean.
		assertNotSame(firstExecution, perExecution.self());
		execute(other);
		// Another desktop gets its own desktop-scoped instance.
		assertNotSame(first, perDesktop.self());
		context.close();
	}

	@Test
	public void theViewModelTakesTheExecutionsArguments() {
		Map<String, Object> arg = new HashMap<>();
		arg.put("name", "nightly");
		arg.put("minutes", 5);
		ExecutionsCtrl.setCurrent(attributed(Execution.class, null, arg));
		TaskViewModel viewModel = new TaskViewModel();
		// Reads the arguments of the current execution, installed just above with name and
		// minutes.
		viewModel.doBeforeComposeChildren(null);
		// by its setter, else into the field
		assertEquals("NIGHTLY", viewModel.name);
		assertEquals(Integer.valueOf(5), viewModel.minutes);
		// a null argument is taken too
		arg.put("minutes", null);
		viewModel.doBeforeComposeChildren(null);
		// The map now gives null for minutes, and the field is overwritten with it rather than
		// skipped.
		assertEquals(null, viewModel.minutes);
	}
}
