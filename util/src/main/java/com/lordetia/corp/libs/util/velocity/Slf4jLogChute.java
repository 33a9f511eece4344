/*
 * Routes Velocity's internal log output into an SLF4J logger named "org.apache.velocity", mapping
 * each Velocity level id to the SLF4J level of the same name. Velocity writes through the two log
 * methods and can ask isLevelEnabled first. Any level id outside the five known constants is
 * treated as error in all three methods, so unknown levels still surface.
 */
package com.lordetia.corp.libs.util.velocity;

import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Slf4jLogChute implements LogChute {

	public static final String DEFAULT_LOG_NAME = "org.apache.velocity";

	/**
	 * Created with the instance and never replaced; init does nothing, so the RuntimeServices
	 * passed to it has no effect on where output goes.
	 */
	private final Logger logger = LoggerFactory.getLogger(DEFAULT_LOG_NAME);

	@Override
	public void init(RuntimeServices rs) {
		// Do nothing.
	}

	@Override
	public void log(int level, String msg) {
		switch (level) {
			case LogChute.ERROR_ID:
				logger.error(msg);
				break;
			case LogChute.WARN_ID:
				logger.warn(msg);
				break;
			case LogChute.INFO_ID:
				logger.info(msg);
				break;
			case LogChute.DEBUG_ID:
				logger.debug(msg);
				break;
			case LogChute.TRACE_ID:
				logger.trace(msg);
				break;
			// An unrecognised level id is logged as an error rather than dropped.
			default:
				logger.error(msg);
				break;
		}
	}

	@Override
	public void log(int level, String msg, Throwable e) {
		switch (level) {
			case LogChute.ERROR_ID:
				logger.error(msg, e);
				break;
			case LogChute.WARN_ID:
				logger.warn(msg, e);
				break;
			case LogChute.INFO_ID:
				logger.info(msg, e);
				break;
			case LogChute.DEBUG_ID:
				logger.debug(msg, e);
				break;
			case LogChute.TRACE_ID:
				logger.trace(msg, e);
				break;
			default:
				logger.error(msg, e);
				break;
		}
	}

	@Override
	public boolean isLevelEnabled(int level) {
		switch (level) {
			case LogChute.ERROR_ID:
				return logger.isErrorEnabled();
			case LogChute.WARN_ID:
				return logger.isWarnEnabled();
			case LogChute.INFO_ID:
				return logger.isInfoEnabled();
			case LogChute.DEBUG_ID:
				return logger.isDebugEnabled();
			case LogChute.TRACE_ID:
				return logger.isTraceEnabled();
			// Mirrors the fallback in both log methods, so an unknown level is reported enabled
			// exactly when error logging is.
			default:
				return logger.isErrorEnabled();
		}
	}
}
