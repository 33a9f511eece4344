/*
 * Checks that the web-service user directory SecurityConfig builds for an https address keeps TLS
 * verification on: host-name checking stays enabled, and its trust manager rejects a certificate
 * that no authority signed.
 */
package com.lordetia.corp.libs.godoweb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.lordetia.corp.libs.godoweb.config.SecurityConfig;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.junit.Test;

public class SecurityConfigTest {

	/** A self-signed certificate for localhost, which no certification authority vouches for. */
	private static final String SELF_SIGNED = "-----BEGIN CERTIFICATE-----\n"
			+ "MIIBQDCB56ADAgECAggTSNwyWH0fHTAKBggqhkjOPQQDAjAUMRIwEAYDVQQDEwls\n"
			+ "b2NhbGhvc3QwIBcNMjYxMjEyMjEyODE4WhgPMjEyNjExMTgyMTI4MThaMBQxEjAQ\n"
			+ "BgNVBAMTCWxvY2FsaG9zdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABPYdUMNp\n"
			+ "Mx9u++mvz91JptQOTrfYmT10UPiaEg3znZfn0mvA7ppiROnhYDqfLWOc3rQSHRUm\n"
			+ "h3eVE6ayS/pseEmjITAfMB0GA1UdDgQWBBQbcr9wfRf9WOH/wbAdkd3ZFySc/jAK\n"
			+ "BggqhkjOPQQDAgNIADBFAiAt+KCWEiSNHZm5GDgCHJSqZXcWMuwboGc/7Ybimq0j\n"
			+ "4wIhAMnkdCBX0UVVeNrWsqwrm5+B9NjoYMhBqonVm4NQwLzB\n"
			+ "-----END CERTIFICATE-----\n";

	@Test
	public void theHttpsUserServiceChecksTheServersCertificateAndHostName() throws Exception {
		Object service = new SecurityConfig().userDetailsService("https://localhost:8443/users", "", "");
		// Reaches the CXF client behind the generated proxy to read the TLS settings its HTTP
		// conduit will use.
		TLSClientParameters tls = ((HTTPConduit) ClientProxy.getClient(service).getConduit()).getTlsClientParameters();
		// If isDisableCNCheck were true, a certificate issued for any host name would be accepted.
		assertFalse(tls.isDisableCNCheck());
		X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(SELF_SIGNED.getBytes("US-ASCII")));
		// The first trust manager must reject the chain. EC is the authentication type passed with
		// it.
		try {
			((X509TrustManager) tls.getTrustManagers()[0]).checkServerTrusted(new X509Certificate[] { certificate }, "EC");
			// Reached only if the chain was accepted.
			fail("a self-signed certificate was trusted");
		} catch (CertificateException expected) {
		}
	}
}
