/*
 * JUnit rule that logs at INFO level when each test starts and how it ends, naming the test as
 * class.method. Failures and skipped assumptions also log their exception.
 */
package com.lordetia.corp.libs.util.test;

import org.junit.internal.AssumptionViolatedException;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple logging {@link TestRule} for testing invocations.
 *
 */
public class TestLogger extends TestWatcher {
    
    /**
     * A single static logger named after this class, not after the test being run, so all messages
     * come from it.
     */
    private static final Logger log = LoggerFactory.getLogger(TestLogger.class);

    @Override
    protected void starting(Description description) {
        log.info("Test starting: " + getName(description));
    }

    @Override
    protected void succeeded(Description description) {
		log.info("Test succeeded: " + getName(description));
    }
    
    @Override
    protected void failed(Throwable e, Description description) {
        log.info("Test failed: " + getName(description), e);
    }
    
    @Override
    protected void skipped(AssumptionViolatedException e, Description description) {
        log.info("Test skipped: " + getName(description), e);
    }
    
	/**
	 * Joins the class and method names with a dot; for example, FooTest and bar give FooTest.bar.
	 */
	protected String getName(Description description) {
		return description.getClassName() + "." + description.getMethodName();
	}

}
