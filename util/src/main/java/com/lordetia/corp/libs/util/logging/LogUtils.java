package com.lordetia.corp.libs.util.logging;

import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.read.CyclicBufferAppender;

import com.lordetia.corp.libs.util.logging.log4j12.CyclicAppender;
import com.lordetia.corp.libs.util.logging.logback.LogEventLogback;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogUtils {

    /**
     * The name SLF4J gives the root logger.
     */
    private static final String ROOT_LOGGER = "ROOT";
    /**
     * Must equal the name the logging configuration gives the in-memory appender.
     */
    private static final String CYCLIC_APPENDER = "CYCLIC";
    
    private LogUtils() {}

    /**
     * Reads the buffer of the appender named CYCLIC on the root logger.
     */
    public static List<LogEvent> getLogs() {
        return getLogs(ROOT_LOGGER, CYCLIC_APPENDER);
    }

    /**
     * Obte el bolcat de logs en memòria.
     * @param loggerName   el nom del logger relatiu al bolcat de logs en memòria.
     * @param appenderName el nom de l'appender dolcat de logs en memòria.
     * @return El bolcat de logs en memòria.
     * @throws IllegalArgumentException si el nom del logger o de l'appender és incorrecte.
     * @throws InternalError si el sistema de logs no és ni <b>Logback</b> ni <b>Log4j 1.2</b>.
     */
    public static List<LogEvent> getLogs(String loggerName, String appenderName) {
        Logger logger = LoggerFactory.getLogger(loggerName);
        if (logger == null) {
            throw new IllegalArgumentException("Logger " + loggerName + " not found.");
        }

        // Compared by class name because the SLF4J binding in use decides which logger class comes
        // back.
        if (logger.getClass().getName().equals("ch.qos.logback.classic.Logger")) {
            // Only appenders attached to this logger itself are found, not those of its ancestors.
            // An appender of another type throws ClassCastException, not IllegalArgumentException.
            CyclicBufferAppender<?> appender = (CyclicBufferAppender<?>) ((ch.qos.logback.classic.Logger)logger).getAppender(appenderName);
            if (appender == null) {
                throw new IllegalArgumentException("Appender " + appenderName + " not found.");
            }

            List<LogEvent> logs = new ArrayList<LogEvent>(appender.getLength());
            for (int i = 0; i < appender.getLength(); i++) {
                logs.add(new LogEventLogback((LoggingEvent)appender.get(i)));
            }
            return logs;

        } else if (logger.getClass().getName().equals("org.slf4j.impl.Log4jLoggerAdapter")) {
            // Same rule for Log4j 1.2: the named appender must be a CyclicAppender or the cast
            // throws.
            CyclicAppender appender = (CyclicAppender) LogManager.getLogger(loggerName).getAppender(appenderName);
            if (appender == null) {
                throw new IllegalArgumentException("Appender " + appenderName + " not found.");
            }
            return appender.getLogs();
            
        } else {
            // InternalError is an Error, so a catch of Exception does not stop it.
            throw new InternalError("Logger de classe desconeguda: " + logger.getClass());
        }
    }

    /**
     * Funció que verifica si un nivell de logs està habilitat
     * @param log   Logger que usem
     * @param level Nivell que estem usant
     * @return true si el nivell està habilitat, false en cas contrari o si el nivell és nul
     */
    public static boolean isEnabled(Logger log, LogLevel level) {
        if(level != null){
            switch (level) {
                case ERROR:
                    return log.isErrorEnabled();
                case WARN:
                    return log.isWarnEnabled();
                case INFO:
                    return log.isInfoEnabled();
                case DEBUG:
                    return log.isDebugEnabled();
                case TRACE:
                    return log.isTraceEnabled();
            }
        }
        return false;
    }

    /**
     * Funció que reemplaça el logger.log
     * @param log      Logger que estem fent servir
     * @param level    Nivell de sortida
     * @param msg      Missatge que volem acompanyi al log
     * @param argArray Paràmetres de l'arguments a substituir en el missatge
     */
    public static void log(Logger log, LogLevel level, String msg, Object... argArray) {
        // A null level logs nothing and throws nothing.
        if(level != null){
            switch (level) {
                case ERROR:
                    log.error(msg, argArray);
                    break;
                case WARN:
                    log.warn(msg, argArray);
                    break;
                case INFO:
                    log.info(msg, argArray);
                    break;
                case DEBUG:
                    log.debug(msg, argArray);
                    break;
                case TRACE:
                    log.trace(msg, argArray);
                    break;
            }
        }
    }

    /**
     * Funció que reemplaça el logger.log
     * @param log   Logger que estem fent servir
     * @param level Nivell de sortida
     * @param msg   Missatge que volem acompanyi al log
     * @param t     throwable
     */
    public static void log(Logger log, LogLevel level, String msg, Throwable t) {
        // Java picks this overload over the varargs one whenever the last argument is statically a
        // Throwable.
        if(level != null){
            switch (level) {
                case ERROR:
                    log.error(msg, t);
                    break;
                case WARN:
                    log.warn(msg, t);
                    break;
                case INFO:
                    log.info(msg, t);
                    break;
                case DEBUG:
                    log.debug(msg, t);
                    break;
                case TRACE:
                    log.trace(msg, t);
                    break;
            }
        }
    }

}
