/*
 * Exercises the ZK integration: ZKValidator reporting Bean Validation violations as ZK's
 * WrongValuesException, a MergedMessageSource read through ELUtil, ZkResourceViewResolver picking
 * views from prefix and suffix lists, ZKLocaleResolver storing the locale where ZK reads it,
 * ContextUrlEncoder inside a ZK encoder chain, and ZKToolboxConfigurer resolving names. Objects
 * are wired by hand, with reflection or a static call standing in for injection.
 */
package com.lordetia.corp.libs.springzk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordetia.corp.libs.springzk.spring.ExposingModelInternalResourceView;
import com.lordetia.corp.libs.springzk.spring.ZKToolboxConfigurer;
import com.lordetia.corp.libs.springzk.spring.ZKValidator;
import com.lordetia.corp.libs.springzk.spring.ZkResourceViewResolver;
import com.lordetia.corp.libs.springzk.spring.i18n.ZKLocaleResolver;
import com.lordetia.corp.libs.springzk.util.ELUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.validation.Validation;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.junit.Test;
import org.springframework.context.HierarchicalMessageSource;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.context.support.StaticWebApplicationContext;
import org.springframework.web.servlet.view.AbstractUrlBasedView;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.WrongValuesException;

public class SpringZkTest {

	static class Task {
		/**
		 * A fresh Task has a null name and 0 minutes, breaking both constraints.
		 */
		@NotNull String name;
		@Min(1) int minutes;
	}

	@Test
	public void validatorTurnsViolationsIntoWrongValues() {
		ZKValidator validator = new ZKValidator();
		// Injected by reflection because no Spring context exists here.
		ReflectionTestUtils.setField(validator, "validator", Validation.buildDefaultValidatorFactory().getValidator());
		Task task = new Task();
		try {
			// The broken constraints come back as one WrongValuesException that gathers a
			// WrongValueException per violation.
			validator.validate(task, null);
			throw new AssertionError("an invalid task passed");
		} catch (WrongValuesException e) {
			Set<String> messages = new TreeSet<>();
			for (WrongValueException wrong : e.getWrongValueExceptions()) {
				messages.add(wrong.getMessage());
			}
			// Two distinct messages, one per broken constraint, collected in a set so their order
			// does not matter.
			assertEquals(2, messages.size());
		}
		task.name = "nightly";
		task.minutes = 5;
		// With both fields valid, validate returns normally, and that is the assertion.
		validator.validate(task, null);
	}

	@Test
	public void messagesComeFromTheFirstSourceThatHasThem() {
		StaticMessageSource spring = new StaticMessageSource();
		spring.addMessage("login.error", Locale.ENGLISH, "Wrong user or password");
		StaticMessageSource app = new StaticMessageSource();
		app.addMessage("login.error", Locale.ENGLISH, "overridden");
		app.addMessage("ui.hello", Locale.ENGLISH, "Hello {0}");
		MergedMessageSource merged = new MergedMessageSource();
		// Order decides: spring comes first, so its "login.error" text wins over app's.
		merged.setMessageSources(new HierarchicalMessageSource[] { spring, app });
		// Handed over through a static method, so the getMessage calls below use it without an
		// ELUtil instance.
		ELUtil.setMessageSource(merged);
		assertEquals("Wrong user or password", ELUtil.getMessage("login.error", Locale.ENGLISH));
		// The argument fills {0}, turning "Hello {0}" into "Hello Ana".
		assertEquals("Hello Ana", ELUtil.getMessage("ui.hello", Locale.ENGLISH, "Ana"));
		// A code that no source holds comes back wrapped in three question marks on each side.
		assertEquals("???ui.missing???", ELUtil.getMessage("ui.missing", Locale.ENGLISH));
		// a default message is used only when no source has the code
		assertEquals("Hello Ana", merged.getMessage(new DefaultMessageSourceResolvable(new String[] { "ui.hello" }, new Object[] { "Ana" }, "Hi"), Locale.ENGLISH));
		// No source has ui.missing, so the resolvable's default "Hi" is returned.
		assertEquals("Hi", merged.getMessage(new DefaultMessageSourceResolvable(new String[] { "ui.missing" }, null, "Hi"), Locale.ENGLISH));
	}

	@Test
	public void viewNamesResolveUnderTheBaseViewsAndTheApplicationsViews() throws Exception {
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		// Rooted at src/test/webapp with a file-system loader, so the resolver can check which
		// view files exist there.
		context.setServletContext(new MockServletContext("src/test/webapp", new FileSystemResourceLoader()));
		context.refresh();
		ZkResourceViewResolver resolver = new ZkResourceViewResolver();
		resolver.setViewClass(ExposingModelInternalResourceView.class);
		resolver.setSuffixes(Arrays.asList(".zul", ".zhtml"));
		resolver.setPrefixes(Arrays.asList("~./base/zul/", "/WEB-INF/views/"));
		resolver.setApplicationContext(context);
		// the first prefix that holds the view wins
		assertEquals("/~./base/zul/login.zul", ((AbstractUrlBasedView) resolver.resolveViewName("login", Locale.ENGLISH)).getUrl());
		// dashboard resolves only with the second suffix under the second prefix, which shows that
		// every prefix and suffix pair is tried.
		assertEquals("/WEB-INF/views/dashboard.zhtml", ((AbstractUrlBasedView) resolver.resolveViewName("dashboard", Locale.ENGLISH)).getUrl());
		resolver.setPrefixes(Arrays.asList("/WEB-INF/views/", "~./base/zul/"));
		// Resolved views are cached per name and locale, so the cache is cleared for the new
		// prefix order to take effect.
		resolver.clearCache();
		assertEquals("/WEB-INF/views/login.zul", ((AbstractUrlBasedView) resolver.resolveViewName("login", Locale.ENGLISH)).getUrl());
	}

	@Test
	public void localeIsSharedWithZkAndUrlsKeepTheContextPath() throws Exception {
		ZKLocaleResolver resolver = new ZKLocaleResolver();
		resolver.setDefaultLocale(new Locale("ca"));
		MockHttpServletRequest request = new MockHttpServletRequest();
		// With no locale chosen yet, the resolver falls back to its default, ca.
		assertEquals(new Locale("ca"), resolver.resolveLocale(request));
		resolver.setLocale(request, new MockHttpServletResponse(), new Locale("es"));
		// The chosen locale lands in the session under ZK's preferred-locale attribute.
		assertEquals(new Locale("es"), request.getSession().getAttribute("org.zkoss.web.preferred.locale"));

		request.setContextPath("/optimus");
		// The chained encoder already adds the context path, and the expected result shows that
		// ContextUrlEncoder does not add it a second time.
		String url = new ContextUrlEncoder().encodeURL(null, request, null, "/zkau/x", new org.zkoss.web.servlet.http.Encodes.URLEncoder() {
			@Override
			public String encodeURL(javax.servlet.ServletContext ctx, javax.servlet.ServletRequest request,
					javax.servlet.ServletResponse response, String uri, org.zkoss.web.servlet.http.Encodes.URLEncoder chain) {
				return "/optimus" + uri;
			}
		});
		assertEquals("/optimus/zkau/x", url);
	}

	@Test
	public void toolboxBeansResolveByName() {
		ZKToolboxConfigurer toolbox = new ZKToolboxConfigurer("classpath:toolbox-test.xml");
		// The configuration at classpath:toolbox-test.xml is expected to yield a Date for "today",
		// and an undefined name gives null rather than an exception.
		assertTrue(toolbox.resolveVariable("today") instanceof Date);
		assertNull(toolbox.resolveVariable("nothing"));
	}
}
