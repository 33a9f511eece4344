package com.lordetia.corp.libs.spring.web.view.velocity;

import java.util.Set;

import lombok.SneakyThrows;

import org.springframework.web.servlet.view.AbstractUrlBasedView;

/**
 * Specialized ViewResolver which allows velocity tools in the application context to be accessed directly.
 * @see org.springframework.web.servlet.view.velocity.VelocityToolboxView
 */
public class VelocityViewResolver extends org.springframework.web.servlet.view.velocity.VelocityViewResolver {

    /**
     * Copied onto each view when it is built, so changing it later does not affect views already
     * built and cached.
     */
    private boolean exposeContextBeansAsAttributes = false;
    private Set<String> exposedContextBeanNames;

    /**
     * Requires {@link VelocityToolboxView} class to manipulate {@code exposeContextBeansAsAttributes}
     * and {@code exposedContextBeanNames} properties.
     *
     * @return The required view class
     * @see org.springframework.web.servlet.view.velocity.VelocityViewResolver#requiredViewClass()
     */
    @Override
    protected Class<?> requiredViewClass() {
        // Forces every view this resolver builds to be the local VelocityToolboxView, so buildView
        // can pass on the bean exposure settings.
        return VelocityToolboxView.class;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @SneakyThrows
    protected AbstractUrlBasedView buildView(String viewName) {

        // @SneakyThrows lets the checked exception from the parent buildView escape without being
        // declared.
        AbstractUrlBasedView view = super.buildView(viewName);

        // The type check guards the casts, and only views of this class receive the two settings.
        if (view instanceof VelocityToolboxView) {

            ((VelocityToolboxView) view).setExposeContextBeansAsAttributes(exposeContextBeansAsAttributes);
            ((VelocityToolboxView) view).setExposedContextBeanNames(exposedContextBeanNames);
        }

        return view;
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
