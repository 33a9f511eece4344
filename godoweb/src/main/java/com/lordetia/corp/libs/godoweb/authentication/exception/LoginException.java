/*
 * An authentication failure that carries a message key next to its plain message.
 * getLocalizedMessage resolves the key through ELUtil, while the inherited getMessage still
 * returns the text passed to the constructor.
 */
package com.lordetia.corp.libs.godoweb.authentication.exception;

import com.lordetia.corp.libs.springzk.util.ELUtil;

import org.springframework.security.core.AuthenticationException;

public class LoginException extends AuthenticationException {

	private static final long serialVersionUID = -2315304017121283280L;

	private String key;
	
	public LoginException(String key, String msg) {
		super(msg);
		this.key = key;
	}

	public LoginException(String key, String msg, Throwable t) {
		super(msg, t);
		this.key = key;
	}

	 /**
     * Return localized message
     */
    @Override
    public String getLocalizedMessage() {
        return ELUtil.getMessage(this.key);
    }
}
