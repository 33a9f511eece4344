/*
 * A CredentialsException subtype whose four constructors pass their arguments straight to the
 * matching superclass constructors, adding no state or behavior.
 */
package com.lordetia.corp.libs.godointegration.ldap;

public class VeryBadCredentialsException extends CredentialsException {

    private static final long serialVersionUID = -3215469666307232753L;

    public VeryBadCredentialsException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public VeryBadCredentialsException(Throwable cause) {
        super(cause);
    }

    public VeryBadCredentialsException(String msg) {
        super(msg);
    }

    public VeryBadCredentialsException() {
        super();
    }

}
