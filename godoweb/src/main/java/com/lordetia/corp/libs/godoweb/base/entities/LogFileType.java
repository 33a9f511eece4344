/*
 * Kinds of entry a LogFile can hold in its logFileType field.
 */
package com.lordetia.corp.libs.godoweb.base.entities;

public enum LogFileType {

    CONTAINER,

    FILE,

    ROLLING_GROUP;
}
