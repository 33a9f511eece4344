package com.lordetia.corp.libs.spring.web.view.velocity;

import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.tools.view.ViewToolContext;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;

/**
 * Velocity context implementation that resolves values from beans in the spring context.
 *
 * All beans in the context are potentially available to be exposed as attributes, by default,
 * but a set of bean names can be configured to limit the set of available beans.
 *
 * @see ViewToolContext
 */
public class ViewToolBeansContext extends ViewToolContext {

    private final ApplicationContext applicationContext;
    private Set<String> exposedContextBeanNames;

    public ViewToolBeansContext(final ApplicationContext applicationContext, final VelocityEngine ve,
            final HttpServletRequest req, final HttpServletResponse resp, final ServletContext ctx) {
        super(ve, req, resp, ctx);
        this.applicationContext = applicationContext;
    }

    public ViewToolBeansContext(final Set<String> exposedContextBeansNames, final ApplicationContext applicationContext,
            final VelocityEngine ve, final HttpServletRequest req, final HttpServletResponse resp,
            final ServletContext ctx) {
        this(applicationContext, ve, req, resp, ctx);
        this.exposedContextBeanNames = exposedContextBeansNames;
    }



    /**
     * {@inheritDoc}
     *
     * It will retrieve object by key in velocity context or, as fallback, from the spring
     * application context.
     */
    @Override
    protected Object internalGet(String key) {

        // Values in the Velocity context, such as model entries and tools, take priority over a
        // bean with the same name.
        Object obj = super.internalGet(key);

        try {

            // A null or empty name set exposes every bean, and a non-empty set exposes only the
            // beans it names.
            if (obj == null && applicationContext.containsBean(key))
                if (exposedContextBeanNames == null || exposedContextBeanNames.isEmpty() ||
                        exposedContextBeanNames.contains(key))
                    obj = applicationContext.getBean(key);
        } catch (NoSuchBeanDefinitionException ex) {
            // do nothing
        }

        return obj;
    }


    /**
     * {@inheritDoc}
     *
     * It will check whether application context has a bean for given key or move up
     * in the scopes, if no match is found.
     */
    @Override
    public boolean containsKey(final Object key) {

        // The instanceof check is false for null, so a null key falls through to the parent
        // lookup.
        if (key != null && key instanceof String)
            if (applicationContext.containsBean((String) key))
                if (exposedContextBeanNames == null || exposedContextBeanNames.isEmpty() ||
                        exposedContextBeanNames.contains(key))
                    return true;

        return super.containsKey(key);
    }


    /**
     * {@inheritDoc}
     *
     * It appends the exposed bean names or, if none are configured, all bean definition names in the
     * application context.
     */
    @Override
    public Object[] getKeys() {

        // Names of beans that are not exposed never appear here, but a name can be listed twice if
        // it is also a context key.
        return ArrayUtils.addAll(super.getKeys(),
                exposedContextBeanNames != null && !exposedContextBeanNames.isEmpty() ? exposedContextBeanNames.toArray() :
                applicationContext.getBeanDefinitionNames());
    }

}
