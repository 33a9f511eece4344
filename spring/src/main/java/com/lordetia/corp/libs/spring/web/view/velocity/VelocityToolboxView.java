package com.lordetia.corp.libs.spring.web.view.velocity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.context.Context;
import org.apache.velocity.tools.Toolbox;
import org.apache.velocity.tools.config.XmlFactoryConfiguration;
import org.apache.velocity.tools.view.ViewToolContext;

/**
 * Specialized ToolboxView which allows velocity tools in the application context to be accessed directly.
 *
 * @see org.springframework.web.servlet.view.velocity.VelocityToolboxView
 */
public class VelocityToolboxView extends org.springframework.web.servlet.view.velocity.VelocityToolboxView {

    /**
     * Static fields are shared by every view instance, so the first view to need the toolbox
     * configuration loads it from its own location and all later views reuse it.
     */
    private static XmlFactoryConfiguration factoryConfiguration = null;
    private static Toolbox applicationToolbox = null;

    private boolean exposeContextBeansAsAttributes = false;
    private Set<String> exposedContextBeanNames;

    /**
     * {@inheritDoc}
     *
     * Overrides default implementation to provide support for view tools in the application context.
     *
     * @throws IOException In case of failure reading configuration file.
     */
    @Override
    protected Context createVelocityContext(Map<String, Object> model, HttpServletRequest request,
            HttpServletResponse response) throws IOException {

        ViewToolContext velocityContext = null;

        if (exposeContextBeansAsAttributes) {

            // The all-beans flag is checked first, so when it is set any configured bean names are
            // ignored.
            velocityContext = new ViewToolBeansContext(getApplicationContext(), getVelocityEngine(), request,
                    response, getServletContext());
        } else if (exposedContextBeanNames != null) {

            velocityContext = new ViewToolBeansContext(exposedContextBeanNames, getApplicationContext(),
                    getVelocityEngine(), request, response, getServletContext());
        } else {

            // Without either setting, the context never falls back to Spring beans.
            velocityContext = new ViewToolContext(getVelocityEngine(), request, response, getServletContext());
        }

        // Model entries are put into the context before the toolboxes are added.
        velocityContext.putAll(model);

        if (getToolboxConfigLocation() != null) {

            // The lazy load is synchronized, so concurrent first requests wait for one complete
            // configuration and its application toolbox.
            synchronized (VelocityToolboxView.class) {
                if (factoryConfiguration == null) {
                    init();
                }
            }

            // A fresh request-scoped toolbox is created on every render, while the
            // application-scoped toolbox is created once and shared.
            velocityContext.addToolbox(factoryConfiguration.createFactory().createToolbox("request"));
            velocityContext.addToolbox(applicationToolbox);
        }

        return velocityContext;
    }

    private void init() throws IOException {

        factoryConfiguration = new XmlFactoryConfiguration("Dev Tools");

        // A "classpath:" prefix is stripped and the rest is resolved through the class loader, for
        // example "classpath:tools.xml" becomes "tools.xml". Any other location is passed to read
        // as it is.
        if (getToolboxConfigLocation().startsWith("classpath:")) { // attempt to load from classpath

            try (InputStream input = getClass().getClassLoader().getResourceAsStream(
                    getToolboxConfigLocation().replace("classpath:", ""))) {
                factoryConfiguration.read(input);
            }
        } else
            factoryConfiguration.read(getToolboxConfigLocation());

        applicationToolbox = factoryConfiguration.createFactory().createToolbox("application");
    }

    /**
     * Set to true if all beans (view tools) in the context should be exposed as attributes. Default is {@code false}.
     * Setting this property overrides 'exposedContextBeanNames'.
     *
     * @param exposeContextBeansAsAttributes boolean
     */
    public void setExposeContextBeansAsAttributes(boolean exposeContextBeansAsAttributes) {
        this.exposeContextBeansAsAttributes = exposeContextBeansAsAttributes;
    }


    /**
     * Indicates whether all beans in the context are exposed as attributes. See 'setExposeContextBeansAsAttributes'.
     *
     * @return boolean
     */
    public boolean isExposeContextBeansAsAttributes() {
        return exposeContextBeansAsAttributes;
    }

    /**
     * Set individual bean names (in the context) to be exposed as attributes. Note that only those beans will be
     * exposed. An empty set exposes every bean in the context.
     * See 'exposeContextBeansAsAttributes'.
     *
     * @param exposedContextBeanNames a set of bean names (in the context) to be exposed as attributes
     */
    public void setExposedContextBeanNames(Set<String> exposedContextBeanNames) {
        this.exposedContextBeanNames = exposedContextBeanNames;
    }


    /**
     * Get the bean names which are exposed as attributes. See 'exposeContextBeansAsAttributes'.
     *
     * @return The bean names which are exposed as attributes.
     */
    public Set<String> getExposedContextBeanNames() {
        return exposedContextBeanNames;
    }

}
