package com.lordetia.corp.libs.godointegration.ldap;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * The corporate directory's contract, served over LDAP or as a web service.
 */
@WebService
public interface GodoUserDetailsService {

    /**
     * The user, once its password is checked and it is allowed into the application.
     */
    GodoLdapUser authenticate(@WebParam(name = "username") String username, @WebParam(name = "password") String password,
            @WebParam(name = "appName") String appName) throws CredentialsException;

    /**
     * The user with its access and roles for the application, without a password.
     */
    GodoLdapUser loadUser(@WebParam(name = "username") String username, @WebParam(name = "appName") String appName)
            throws CredentialsException;

}
