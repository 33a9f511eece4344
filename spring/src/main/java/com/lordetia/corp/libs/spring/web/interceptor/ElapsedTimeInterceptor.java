package com.lordetia.corp.libs.spring.web.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Interceptor to set start time of handler and view as request attributes.
 *
 * <strong>IMPORTANT</strong>: The interceptor must be configured <emphasis>before</emphasis> any interceptor that may
 * slow down the perception of the time the request takes, like authentication or request context interceptors.
 */
public class ElapsedTimeInterceptor extends HandlerInterceptorAdapter {

    /**
     * Attribute used to save {@code preHandle} event timestamp
     */
    public static final String HANDLER_START_ATTRIBUTE = ElapsedTimeInterceptor.class.getName() +
            ".HANDLER_START_ATTRIBUTE";

    /**
     * Attribute used to save {@code postHandle} event timestamp
     */
    public static final String VIEW_START_ATTRIBUTE = ElapsedTimeInterceptor.class.getName() +
            ".VIEW_START_ATTRIBUTE";

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {

        // Stored as a Long from System.nanoTime, which is only meaningful as a difference between
        // readings in the same JVM, never as a wall-clock time.
        request.setAttribute(HANDLER_START_ATTRIBUTE, System.nanoTime());
        // Returns true always, so the interceptor never stops the handler chain.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
            ModelAndView modelAndView) {

        // Runs only when the handler returns normally, so a request that throws has a handler
        // start time but no view start time.
        request.setAttribute(VIEW_START_ATTRIBUTE, System.nanoTime());
    }

}
