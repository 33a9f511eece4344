/*
 * Checks several pieces of the Spring support library in isolation. The first is a Velocity view
 * resolver that renders a template with model values, configured tools and named context beans.
 * The second is a Bean Validation interpolator that looks messages up in a Spring MessageSource
 * for the locale in LocaleContextHolder. The last test covers CacheUtils building caches from a
 * class's constants, a ClassScanner subclass finding filter classes, and ElapsedTimeInterceptor's
 * timestamps. Each test builds its own objects, and the one that changes the thread's locale
 * restores it in a finally block.
 */
package com.lordetia.corp.libs.spring.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordetia.corp.libs.spring.cache.CacheUtils;
import com.lordetia.corp.libs.spring.scan.ClassScanner;
import com.lordetia.corp.libs.spring.security.filter.AddRoleFilter;
import com.lordetia.corp.libs.spring.security.filter.LocalIpFilter;
import com.lordetia.corp.libs.spring.validation.MessageSourceInterpolator;
import com.lordetia.corp.libs.spring.web.interceptor.ElapsedTimeInterceptor;
import com.lordetia.corp.libs.spring.web.view.velocity.VelocityViewResolver;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.constraints.Size;

import org.junit.Test;
import org.springframework.cache.concurrent.ConcurrentMapCache;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.StaticWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.velocity.VelocityConfigurer;

public class SpringSupportTest {

	public static class Caches {
		public static final String NEWS = "News";
		public static final String NOTICES = "Notices";
		/**
		 * Package-private, unlike the two public names; the cache test expects only News and
		 * Notices, so this constant yields no cache.
		 */
		static final String HIDDEN = "Hidden";
	}

	static class Named {
		/**
		 * The default "ab" has two characters, one short of the minimum, so validating a fresh
		 * Named yields exactly one violation carrying the key "name.short".
		 */
		@Size(min = 3, message = "name.short")
		String name = "ab";
	}

	@Test
	public void velocityViewRendersTheModelToolsAndContextBeans() throws Exception {
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		context.setServletContext(new MockServletContext());
		VelocityConfigurer configurer = new VelocityConfigurer();
		configurer.setResourceLoaderPath("classpath:/views/");
		// Registered as finished singletons, so the context runs no initialization on them;
		// afterPropertiesSet is then called by hand to build the Velocity engine.
		context.getBeanFactory().registerSingleton("velocityConfigurer", configurer);
		context.getBeanFactory().registerSingleton("greeting", "Hello");
		context.refresh();
		configurer.afterPropertiesSet();

		VelocityViewResolver resolver = new VelocityViewResolver();
		resolver.setSuffix(".vm");
		resolver.setToolboxConfigLocation("classpath:tools.xml");
		// Exposes the "greeting" bean, "Hello", to the template next to the model's user and
		// items; "hello" with the .vm suffix is looked up under classpath:/views/.
		resolver.setExposedContextBeanNames(new TreeSet<>(Arrays.asList("greeting")));
		resolver.setApplicationContext(context);
		View view = resolver.resolveViewName("hello", Locale.ENGLISH);

		Map<String, Object> model = new HashMap<>();
		model.put("user", "ana");
		model.put("items", Arrays.asList("a", "b"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Puts the context on the request as DispatcherServlet would, so rendering can reach it
		// through the request.
		request.setAttribute(DispatcherServlet.WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		view.render(model, request, response);
		assertEquals("Hello, ana: a, b\n", response.getContentAsString());
	}

	@Test
	public void validationMessagesComeFromTheMessageSource() {
		StaticMessageSource messages = new StaticMessageSource();
		messages.addMessage("name.short", new Locale("es"), "Nombre de al menos {min} letras");
		MessageSourceInterpolator interpolator = new MessageSourceInterpolator();
		// The field is set by reflection because there is no container to inject it.
		org.springframework.test.util.ReflectionTestUtils.setField(interpolator, "messageSource", messages);
		Validator validator = Validation.byDefaultProvider().configure().messageInterpolator(interpolator)
				.buildValidatorFactory().getValidator();
		LocaleContextHolder.setLocale(new Locale("es"));
		try {
			// The Spanish template's {min} is filled from the annotation's min of 3, giving the
			// expected sentence; it is found only because the locale was set to es just before.
			assertEquals("Nombre de al menos 3 letras", validator.validate(new Named()).iterator().next().getMessage());
		} finally {
			// LocaleContextHolder is bound to the thread, so the locale is reset even on failure,
			// keeping it out of other tests.
			LocaleContextHolder.resetLocaleContext();
		}
	}

	@Test
	public void cachesClassesAndElapsedTime() {
		Set<String> names = new TreeSet<>();
		for (ConcurrentMapCache cache : CacheUtils.getCaches(Caches.class)) {
			names.add(cache.getName());
		}
		assertEquals(new TreeSet<>(Arrays.asList("News", "Notices")), names);

		List<Class<? extends AddRoleFilter>> filters = new ClassScanner<AddRoleFilter>(Collections.singletonList(LocalIpFilter.class.getPackage())) {
			@Override
			protected boolean isCandidate(Class<?> candidateClass, MetadataReader metadata) {
				// Keeps concrete AddRoleFilter subclasses from LocalIpFilter's package; the test
				// expects exactly two.
				return AddRoleFilter.class.isAssignableFrom(candidateClass) && !metadata.getClassMetadata().isAbstract();
			}
		}.find();
		assertEquals(2, filters.size());

		MockHttpServletRequest request = new MockHttpServletRequest();
		ElapsedTimeInterceptor interceptor = new ElapsedTimeInterceptor();
		// preHandle must return true for the request to proceed; the response and handler are null
		// here, so only the request is needed.
		assertTrue(interceptor.preHandle(request, null, null));
		interceptor.postHandle(request, null, null, null);
		// Both attributes hold Long values, and the view start is recorded no earlier than the
		// handler start.
		assertTrue((Long) request.getAttribute(ElapsedTimeInterceptor.VIEW_START_ATTRIBUTE)
				>= (Long) request.getAttribute(ElapsedTimeInterceptor.HANDLER_START_ATTRIBUTE));
	}
}
