package com.lordetia.corp.libs.godointegration.ldap;

/**
 * The directory refused the user: unknown, wrong password or without access to the application.
 * Checked, so that the directory web service declares it as its fault.
 */
public class CredentialsException extends Exception {

    /**
     * Fixed so that a serialized exception stays readable when this class is recompiled.
     */
    private static final long serialVersionUID = 4310254462153287186L;

    public CredentialsException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public CredentialsException(Throwable cause) {
        super(cause);
    }

    public CredentialsException(String msg) {
        super(msg);
    }

    /**
     * Without a message or cause, callers that log getMessage get null.
     */
    public CredentialsException() {
        super();
    }

}
