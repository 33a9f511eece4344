/*
 * Publishes two services on a free local HTTP port and calls them through clients built by
 * WsConfig.getClient. Calculator is published through RecoverableJaxWsServerFactoryBean and Roots
 * through a plain JaxWsServerFactoryBean, both on one shared static bus. Setup and teardown run
 * once per class. The three tests pair the two clients and the two servers: a recoverable client
 * gets the server's own unchecked exception, a plain client gets the SOAP fault, and a recoverable
 * client of a plain service gets the declared checked exception.
 */
package com.lordetia.corp.libs.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordetia.corp.libs.ws.config.WsConfig;
import com.lordetia.corp.libs.ws.exception.RecoverableJaxWsServerFactoryBean;

import java.net.ServerSocket;
import java.net.URL;

import javax.jws.WebService;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.cxf.Bus;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RecoverableFaultTest {

	@WebService
	public interface Calculator {
		int divide(int dividend, int divisor);
	}

	public static class CalculatorImpl implements Calculator {
		@Override
		public int divide(int dividend, int divisor) {
			if (divisor == 0) {
				// This unchecked exception is what the recoverable pairing must bring back
				// unchanged in type and message.
				throw new IllegalArgumentException("divisor is zero");
			}
			return dividend / divisor;
		}
	}

	public static class NegativeException extends Exception {
		public NegativeException() {
		}

		public NegativeException(String message) {
			super(message);
		}
	}

	@WebService
	public interface Roots {
		double root(double value) throws NegativeException;
	}

	public static class RootsImpl implements Roots {
		@Override
		public double root(double value) throws NegativeException {
			throw new NegativeException("no real root of " + value);
		}
	}

	/**
	 * The bus is made by calling the configuration method directly, outside Spring, so its
	 * shutdown must be done by hand in unpublish.
	 */
	private static Bus bus = new WsConfig().cxf();
	private static Server server;
	private static Server plainServer;
	private static URL url;

	@BeforeClass
	public static void publish() throws Exception {
		// Port 0 makes the system pick a free port. The socket is closed at the end of the try,
		// which frees the port before the server binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			url = new URL("http://localhost:" + socket.getLocalPort() + "/calculator");
		}
		RecoverableJaxWsServerFactoryBean factory = new RecoverableJaxWsServerFactoryBean();
		factory.setBus(bus);
		factory.setServiceClass(Calculator.class);
		factory.setServiceBean(new CalculatorImpl());
		factory.setAddress(url.toString());
		server = factory.create();

		JaxWsServerFactoryBean plain = new JaxWsServerFactoryBean();
		plain.setBus(bus);
		plain.setServiceClass(Roots.class);
		plain.setServiceBean(new RootsImpl());
		plain.setAddress(new URL(url, "/roots").toString());
		plainServer = plain.create();
	}

	@AfterClass
	public static void unpublish() {
		// Both servers are destroyed before the bus that carries them is shut down.
		server.destroy();
		plainServer.destroy();
		bus.shutdown(true);
	}

	@Test
	public void recoverableClientRethrowsTheServersException() {
		Calculator calculator = WsConfig.getClient(bus, url, Calculator.class, WsConfig.Option.RECOVERABLE);
		// A call that succeeds passes through the wrapping proxy untouched: 8 / 2 = 4.
		assertEquals(4, calculator.divide(8, 2));
		try {
			calculator.divide(1, 0);
			throw new AssertionError("no fault");
		} catch (IllegalArgumentException e) {
			assertEquals("divisor is zero", e.getMessage());
		}
	}

	@Test
	public void plainClientGetsASoapFault() {
		try {
			WsConfig.getClient(bus, url, Calculator.class).divide(1, 0);
			throw new AssertionError("no fault");
		} catch (SOAPFaultException e) {
			assertTrue(e.getMessage().contains("divisor is zero"));
		}
	}

	@Test
	public void recoverableClientOfAPlainServiceGetsItsDeclaredException() throws Exception {
		try {
			// The plain server sends the declared NegativeException as a fault. The client's proxy
			// leaves non-SOAPFaultException errors alone, so the checked exception arrives with
			// the message built from -4 as a double, "no real root of -4.0".
			WsConfig.getClient(bus, new URL(url, "/roots"), Roots.class, WsConfig.Option.RECOVERABLE).root(-4);
			throw new AssertionError("no fault");
		} catch (NegativeException e) {
			assertEquals("no real root of -4.0", e.getMessage());
		}
	}
}
