/*
 * Turns an LDAP entry into a GodoLdapUser for one application. The entry's DN names the user, and
 * the single "Godo"+appName attribute grants access only when its value equals "TRUE". Only for an
 * allowed user are group memberships under o=APPS, ou=appName added as roles. A membership value
 * that is not a valid name surfaces as AuthenticationServiceException.
 */
package com.lordetia.corp.libs.godointegration.ldap;

import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.ldap.LdapName;

import org.springframework.ldap.core.ContextMapper;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.security.authentication.AuthenticationServiceException;

public class UserContextMapper implements ContextMapper {

    private String appName;

    public UserContextMapper( String appName ) {
        this.appName = appName;
    }

    public Object mapFromContext(Object ctx) {
        try {
            DirContextAdapter entry = (DirContextAdapter) ctx;
            GodoLdapUser user = new GodoLdapUser( entry.getDn().toString() );

            // An absent or empty attribute denies access, while two or more values count as
            // inconsistent configuration and abort the mapping.
            Object[] permissions = entry.getObjectAttributes("Godo" + appName);
            if( permissions == null ) user.setAllowed(false);
            else if( permissions.length == 0 ) user.setAllowed(false);
            else if( permissions.length > 1 ) throw new AuthenticationServiceException("Configuración LDAP incoherente, detectado más de una etiqueta Godo" + appName + " en " + entry.getDn());
            else if( permissions[0].equals("TRUE") ) user.setAllowed(true);
            else user.setAllowed(false);

            // Solo se asignan los roles de la aplicacion (o=APPS, ou=<appName>)
            Object[] memberships = entry.getObjectAttributes("groupMembership");
            if( user.isAllowed() && memberships != null )
                for (Object currentMembership : memberships) {
                    Name currentMembershipName = new LdapName(currentMembership.toString());
                    // LdapName indexes from the rightmost RDN, so "cn=x,ou=Foo,o=APPS" with
                    // appName Foo matches: get(0) is o=APPS and get(1) is ou=Foo.
                    if( currentMembershipName.get(0).equalsIgnoreCase("o=APPS") && currentMembershipName.get(1).equalsIgnoreCase("ou="+appName) ) {
                        user.addRoleApp(currentMembership.toString());
                    }
                }

            return user;
        } catch (InvalidNameException e) {
            throw new AuthenticationServiceException(e.getMessage(), e);
        }
    }
}
