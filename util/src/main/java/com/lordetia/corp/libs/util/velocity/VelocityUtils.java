/*
 * One Velocity engine, configured in the static initializer, is shared by eval, which renders
 * template text it is passed, and run, which loads a named template from the classpath. Each call
 * wraps the caller's map in a new VelocityContext and returns the rendered text.
 */
package com.lordetia.corp.libs.util.velocity;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Renders Velocity templates given inline or as classpath resources named "name.vm"; the engine
 * logs through {@link Slf4jLogChute}.
 */
public final class VelocityUtils {

	private static final VelocityEngine engine = new VelocityEngine();

	static {
		engine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM, new Slf4jLogChute());
		engine.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
		engine.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
		engine.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
		// Init comes after every setProperty, because the engine reads its settings when it is
		// initialised.
		engine.init();
	}

	public static String eval(String template, Map<String, Object> parameters) {
		StringWriter writer = new StringWriter();
		// The simple class name is only the template name Velocity uses in its log and error
		// messages.
		engine.evaluate(new VelocityContext(parameters), writer, VelocityUtils.class.getSimpleName(), template);
		return writer.toString();
	}

	public static String run(String templateName, Map<String, Object> parameters) {
		StringWriter writer = new StringWriter();
		// For example, run("mail/welcome", ...) reads the classpath resource mail/welcome.vm as
		// UTF-8.
		engine.mergeTemplate(templateName + ".vm", "UTF-8", new VelocityContext(parameters), writer);
		return writer.toString();
	}

	private VelocityUtils() {
	}
}
