/*
 * Serves the directory contract from an application's own UserDetailsService instead of a
 * directory. Both operations load the user through load, which turns UsernameNotFoundException
 * into CredentialsException, and convert the result with toUser. authenticate adds a password
 * check and then an enabled check.
 */
package com.lordetia.corp.libs.godointegration.ldap;

import lombok.AllArgsConstructor;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * The directory contract served by an application's own UserDetailsService: an enabled user may
 * enter, with its authorities as roles.
 */
@AllArgsConstructor
public class GodoProxyUserDetailsService implements GodoUserDetailsService {

    private final UserDetailsService userDetailsService;

    @Override
    public GodoLdapUser authenticate(String username, String password, String appName) throws CredentialsException {
        UserDetails details = load(username);
        // Compares against the stored value exactly as given. A null password or any difference is
        // refused before the enabled check, so a disabled user with a wrong password gets the
        // plain bad-credentials failure.
        if (password == null || !password.equals(details.getPassword())) {
            throw new CredentialsException("Bad credentials for " + username);
        }
        if (!details.isEnabled()) {
            throw new VeryBadCredentialsException(username + " has no access to " + appName);
        }
        return toUser(details);
    }

    @Override
    public GodoLdapUser loadUser(String username, String appName) throws CredentialsException {
        // appName is not consulted here; the UserDetailsService alone decides access and roles.
        return toUser(load(username));
    }

    private UserDetails load(String username) throws CredentialsException {
        try {
            return userDetailsService.loadUserByUsername(username);
        } catch (UsernameNotFoundException e) {
            throw new CredentialsException(e.getMessage(), e);
        }
    }

    /**
     * The user name becomes the dn, enabled becomes allowed, and each authority string becomes a
     * role.
     */
    private static GodoLdapUser toUser(UserDetails details) {
        GodoLdapUser user = new GodoLdapUser(details.getUsername());
        user.setAllowed(details.isEnabled());
        for (GrantedAuthority authority : details.getAuthorities()) {
            user.getRoles().add(authority.getAuthority());
        }
        return user;
    }
}
