/*
 * Answers the directory contract over LDAP through an LdapTemplate built by setContext, which must
 * run before any call. loadUser searches by cn under the context's base and maps the entry with
 * UserContextMapper for the application. authenticate reuses loadUser, then binds with the
 * password, then checks access.
 */
package com.lordetia.corp.libs.godointegration.ldap;

import java.util.List;

import org.springframework.ldap.core.ContextSource;
import org.springframework.ldap.core.DistinguishedName;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.filter.EqualsFilter;

/**
 * The directory read over LDAP: users are found by cn under the context's base.
 */
public class LdapUserDetailsService implements GodoUserDetailsService {

    private LdapTemplate ldapTemplate;

    @Override
    public GodoLdapUser authenticate(String username, String password, String appName) throws CredentialsException {
        GodoLdapUser user = loadUser(username, appName);
        // The password is checked only after the user is found, and access only after the
        // password. An unknown name and a wrong password therefore fail with different messages.
        if (!ldapTemplate.authenticate(DistinguishedName.EMPTY_PATH, filter(username), password)) {
            throw new CredentialsException("Bad credentials for " + username);
        }
        if (!user.isAllowed()) {
            throw new VeryBadCredentialsException(username + " has no access to " + appName);
        }
        return user;
    }

    @Override
    @SuppressWarnings("unchecked")
    public GodoLdapUser loadUser(String username, String appName) throws CredentialsException {
        List<GodoLdapUser> users = ldapTemplate.search(DistinguishedName.EMPTY_PATH, filter(username), new UserContextMapper(appName));
        // Zero matches and several matches both count as an unknown user.
        if (users.size() != 1) {
            throw new CredentialsException("Unknown user " + username);
        }
        return users.get(0);
    }

    private static String filter(String username) {
        // For admin this gives (cn=admin).
        return new EqualsFilter("cn", username).encode();
    }

    public void setContext(ContextSource context) {
        ldapTemplate = new LdapTemplate(context);
    }
}
