/*
 * JAXB adapter that writes an AuthenticationException into XML as its toString text; reading back
 * is one-way, since unmarshal returns null for any input.
 */
package com.lordetia.corp.libs.godointegration.ldap.adapters;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.springframework.security.core.AuthenticationException;

/**
 * Adapter para gestionar AuthenticationException en las respuestas XML
 */
public class AuthenticationExceptionAdapter extends XmlAdapter<String, AuthenticationException> {
    @Override
    public AuthenticationException unmarshal(String val) {
        return null;
    }

    @Override
    public String marshal(AuthenticationException val) {
        return val.toString();
    }
}
