/*
 * Exposes the CXF bus as a Spring bean and builds JAX-WS client proxies on any bus. Without the
 * RECOVERABLE option getClient returns the CXF client as it is. With it, a fault converter is
 * added to the in-fault chain, and the client is wrapped in a JDK dynamic proxy that rethrows the
 * server's unchecked exception in place of the SOAP fault that carries it.
 */
package com.lordetia.corp.libs.ws.config;

import com.lordetia.corp.libs.ws.exception.RecoverableClientFaultConverter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.cxf.Bus;
import org.apache.cxf.bus.spring.SpringBus;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The CXF bus, and the JAX-WS clients built on it.
 */
@Configuration
public class WsConfig {

	public enum Option {
		/**
		 * A fault that carries the server's serialized exception (see RecoverableJaxWsServerFactoryBean)
		 * is thrown as that same exception.
		 */
		RECOVERABLE
	}

	/**
	 * The bean takes CXF's default bus id, and closing the Spring context calls shutdown on it.
	 */
	@Bean(name = Bus.DEFAULT_BUS_ID, destroyMethod = "shutdown")
	public SpringBus cxf() {
		return new SpringBus();
	}

	public static <T> T getClient(Bus bus, URL url, Class<T> serviceClass, Option... options) {
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setBus(bus);
		factory.setAddress(url.toString());
		factory.setServiceClass(serviceClass);
		// The options are varargs, so a call with no options takes the plain path, and a repeated
		// RECOVERABLE changes nothing.
		if (!Arrays.asList(options).contains(Option.RECOVERABLE)) {
			return serviceClass.cast(factory.create());
		}
		// The interceptor is added before create(), so the client built from this factory carries
		// it.
		factory.getInFaultInterceptors().add(new RecoverableClientFaultConverter());
		final Object client = factory.create();
		// JAX-WS wraps an undeclared exception in a SOAPFaultException: the recovered one is its cause
		return serviceClass.cast(Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class<?>[] { serviceClass },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						try {
							// The call goes reflectively to the CXF client, so anything it throws
							// arrives wrapped in an InvocationTargetException.
							return method.invoke(client, args);
						} catch (InvocationTargetException e) {
							Throwable thrown = e.getTargetException();
							Throwable cause = thrown.getCause();
							// The cause replaces the fault only when the fault is a
							// SOAPFaultException and its cause is a RuntimeException or Error but
							// not a CXF Fault. Only unchecked exceptions qualify because a checked
							// one thrown through a proxy method that does not declare it would
							// surface as UndeclaredThrowableException. Everything else, declared
							// checked exceptions included, is rethrown as it is.
							throw thrown instanceof SOAPFaultException && (cause instanceof RuntimeException || cause instanceof Error)
									&& !(cause instanceof Fault) ? cause : thrown;
						}
					}
				}));
	}
}
