/*
 * Static helpers for ZK expressions: one turns a Spring Security authentication failure into
 * login-screen text after clearing it from the session, the other checks whether the current
 * authentication carries a switch-user authority.
 */
package com.lordetia.corp.libs.godoweb.util;

import com.lordetia.corp.libs.godoweb.authentication.exception.LoginException;
import com.lordetia.corp.libs.springzk.util.ELUtil;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.switchuser.SwitchUserGrantedAuthority;
import org.zkoss.zk.ui.Session;

/**
 * Métodos estáticos de apoio para expressões no ZK
 */
public class ELHelper {

    /**
     * Tenta resolver mensagens pra exibir na tela de login
     */
    public static String getExceptionMessage(Session session, AuthenticationException exception) {
        // The stored exception is cleared before its message is resolved, so the same failure is
        // not left in the session for later reads.
        session.removeAttribute("SPRING_SECURITY_LAST_EXCEPTION");

        // Bad credentials map to the fixed "login.error" message key instead of the exception
        // text.
        if (exception instanceof BadCredentialsException) {
            return ELUtil.getMessage("login.error");
        } else if (exception instanceof LoginException) {
            return exception.getLocalizedMessage();
        } else {
            return exception.getMessage();
        }
    }

    /**
     * Indica se o usuário autenticado está em modo "switch user"
     */
    public static boolean isSudoer() {
        // With no authentication in the context, the user is not treated as switched.
        if (SecurityContextHolder.getContext().getAuthentication() == null) {
            return false;
        }

        for (GrantedAuthority auth : SecurityContextHolder.getContext().getAuthentication().getAuthorities()) {
            // Any one switch-user authority is enough, so the loop returns at the first match.
            if (auth instanceof SwitchUserGrantedAuthority) {
                return true;
            }
        }
        return false;
    }
}
