/*
 * Spring Security AuthenticationProvider that checks a user name and password through a
 * GodoUserDetailsService, for the application the MetaInfoBean names. The directory's GodoLdapUser
 * is converted with ProxyUserDetailsService.toUserDetails, the same conversion remember-me uses,
 * so both paths grant the same authorities.
 */
package com.lordetia.corp.libs.godointegration.ldap;

import com.lordetia.corp.libs.godointegration.metainfo.MetaInfoBean;

import lombok.Setter;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Signs a user name and password in through the directory, for the application that the
 * MetaInfoBean names; the principal carries the application's roles.
 */
public class GodoUserDetailsAuthenticationProvider implements AuthenticationProvider {

    private final MetaInfoBean metaInfoBean;

    /**
     * Must be set before the first authenticate call, since it starts null.
     */
    @Setter
    private GodoUserDetailsService godoUserDetailsService;

    public GodoUserDetailsAuthenticationProvider(MetaInfoBean metaInfoBean) {
        this.metaInfoBean = metaInfoBean;
    }

    @Override
    public Authentication authenticate(Authentication authentication) {
        String username = authentication.getName();
        // Null credentials are passed on as a null password.
        String password = authentication.getCredentials() == null ? null : authentication.getCredentials().toString();
        try {
            UserDetails user = ProxyUserDetailsService.toUserDetails(username,
                    godoUserDetailsService.authenticate(username, password, metaInfoBean.getAppName()));
            // The principal is the converted UserDetails, and the incoming request's details are
            // carried over.
            UsernamePasswordAuthenticationToken result = new UsernamePasswordAuthenticationToken(user, password, user.getAuthorities());
            result.setDetails(authentication.getDetails());
            return result;
        } catch (CredentialsException e) {
            // Every directory refusal becomes BadCredentialsException, with the original exception
            // kept as the cause.
            throw new BadCredentialsException(e.getMessage(), e);
        }
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Only UsernamePasswordAuthenticationToken and its subclasses.
        return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
    }
}
