package com.lordetia.corp.libs.godointegration.ldap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A directory user as an application sees it: whether it may enter and its roles there.
 */
@Getter
@Setter
@NoArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
public class GodoLdapUser implements Serializable {

    private static final long serialVersionUID = -1470960937313402178L;

    private String dn;
    /**
     * False means the user exists but may not enter the application; roles may still be filled.
     */
    private boolean allowed;
    /**
     * Role names: the value of the first RDN of each application group, "cn=ADMIN,ou=app,o=APPS"
     * gives "ADMIN".
     */
    private List<String> roles = new ArrayList<>();

    public GodoLdapUser(String dn) {
        this.dn = dn;
    }

    /**
     * A malformed DN throws InvalidNameException; an empty DN has no RDN and fails on the index.
     */
    public void addRoleApp(String groupDn) throws InvalidNameException {
        LdapName name = new LdapName(groupDn);
        // LdapName numbers RDNs from the right, so size - 1 is the leftmost one, "cn=ADMIN" in the
        // example.
        roles.add(name.getRdn(name.size() - 1).getValue().toString());
    }
}
