package com.lordetia.corp.libs.ws.config;

import com.lordetia.corp.libs.ws.exception.RecoverableClientFaultConverter;

import java.net.URL;
import java.util.Arrays;

import org.apache.cxf.Bus;
import org.apache.cxf.bus.spring.SpringBus;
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

	@Bean(name = Bus.DEFAULT_BUS_ID, destroyMethod = "shutdown")
	public SpringBus cxf() {
		return new SpringBus();
	}

	public static <T> T getClient(Bus bus, URL url, Class<T> serviceClass, Option... options) {
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setBus(bus);
		factory.setAddress(url.toString());
		factory.setServiceClass(serviceClass);
		if (Arrays.asList(options).contains(Option.RECOVERABLE)) {
			factory.getInFaultInterceptors().add(new RecoverableClientFaultConverter());
		}
		return serviceClass.cast(factory.create());
	}
}
