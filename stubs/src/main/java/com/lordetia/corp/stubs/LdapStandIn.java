package com.lordetia.corp.stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import java.net.InetAddress;

/**
 * Stand-in for the corporate LDAP directory: an in-memory UnboundID server on localhost under
 * o=CORP, loaded from directory.ldif (users and their Godo&lt;app&gt; and groupMembership entries).
 * The application binds as cn=reader,o=CORP with password "reader".
 */
public class LdapStandIn {

	public static final String BASE = "o=CORP";

	private final InMemoryDirectoryServer server;

	public LdapStandIn(int port) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.setSchema(null);
		config.addAdditionalBindCredentials("cn=reader," + BASE, "reader");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
		server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, new LDIFReader(LdapStandIn.class.getResourceAsStream("/directory.ldif")));
	}

	public LdapStandIn start() throws Exception {
		server.startListening();
		return this;
	}

	/**
	 * The URL the application's app.ldap.url takes.
	 */
	public String getUrl() {
		return "ldap://localhost:" + server.getListenPort() + "/" + BASE;
	}

	public void stop() {
		server.shutDown(true);
	}
}
