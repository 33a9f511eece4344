/*
 * Adapts a GodoUserDetailsService to Spring's UserDetailsService. loadUserByUsername fetches the
 * user for the configured application. toUserDetails, which the authentication provider shares,
 * turns that user into a Spring User.
 */
package com.lordetia.corp.libs.godointegration.ldap;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * Loads a directory user as Spring Security's UserDetails, for remember-me and switch user. The
 * MAAT publication name and auto-tagging flag are kept for the directories that tag by them.
 */
@AllArgsConstructor
public class ProxyUserDetailsService implements UserDetailsService {

    private final GodoUserDetailsService godoUserDetailsService;
    private final String appName;
    private final String maatv5Name;
    private final String maatv5AutoTagging;

    @Override
    public UserDetails loadUserByUsername(String username) {
        try {
            return toUserDetails(username, godoUserDetailsService.loadUser(username, appName));
        } catch (CredentialsException e) {
            // The UserDetailsService contract declares UsernameNotFoundException, so the
            // directory's refusal is rewrapped as one.
            throw new UsernameNotFoundException(e.getMessage(), e);
        }
    }

    static UserDetails toUserDetails(String username, GodoLdapUser user) {
        List<GrantedAuthority> authorities = new ArrayList<>();
        for (String role : user.getRoles()) {
            authorities.add(new SimpleGrantedAuthority(role));
        }
        // The password is empty because the directory returns none. enabled follows allowed, and
        // the expiry and lock flags are always true. A user with roles ADMIN and VIEW gets two
        // authorities.
        return new User(username, "", user.isAllowed(), true, true, true, authorities);
    }
}
