package com.lordetia.corp.libs.util.logging;

/**
 * Nivells de sortida de logs
 */
public enum LogLevel {

    /**
     * Declared from least to most severe; ordinal() follows this order.
     */
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR;
    
}
