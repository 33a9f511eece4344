/*
 * Unit-tests three CXF interceptors by calling handleMessage directly on hand-built messages, with
 * no endpoint or transport running. Each test builds just the message content its interceptor
 * reads, then checks what that interceptor wrote back: the published endpoint URL, the SOAPAction
 * header, or the exception kept on the message and its exchange.
 */
package com.lordetia.corp.libs.ws;

import static org.junit.Assert.assertEquals;

import com.lordetia.corp.libs.ws.interceptor.BasePathChangeInterceptor;
import com.lordetia.corp.libs.ws.interceptor.SOAPFaultInterceptor;
import com.lordetia.corp.libs.ws.interceptor.SoapActionCleanerInterceptor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cxf.binding.soap.Soap11;
import org.apache.cxf.binding.soap.Soap12;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.frontend.WSDLGetUtils;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.ExchangeImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageImpl;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class InterceptorsTest {

	@Test
	public void basePathChangeSetsThePublishedAddressFromTheRequest() {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/optimus/services/mail");
		request.setServerName("apps.example.org");
		request.setServerPort(8443);
		request.setScheme("https");
		request.setContextPath("/optimus");
		request.setServletPath("/services");
		request.setPathInfo("/mail");
		Message message = new MessageImpl();
		// The interceptor finds the servlet request under the "HTTP.REQUEST" key, so this entry is
		// all it needs.
		message.put("HTTP.REQUEST", request);
		new BasePathChangeInterceptor().handleMessage(message);
		// The published URL is put together from the scheme, host, port, context path, servlet
		// path and path info: https + apps.example.org + 8443 + /optimus + /services + /mail.
		assertEquals("https://apps.example.org:8443/optimus/services/mail", message.get(WSDLGetUtils.PUBLISHED_ENDPOINT_URL));
	}

	/**
	 * Builds a message of the given SOAP version whose protocol headers carry SOAPAction =
	 * ["urn:send"], so the two versions can be compared on identical input.
	 */
	private static SoapMessage soapMessage(org.apache.cxf.binding.soap.SoapVersion version) {
		SoapMessage message = new SoapMessage(new MessageImpl());
		message.setVersion(version);
		Map<String, List<String>> headers = new HashMap<>();
		headers.put("SOAPAction", Arrays.asList("urn:send"));
		message.put(Message.PROTOCOL_HEADERS, headers);
		return message;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void soapActionIsEmptiedForSoap11Only() {
		SoapMessage soap11 = soapMessage(Soap11.getInstance());
		new SoapActionCleanerInterceptor().handleMessage(soap11);
		// For SOAP 1.1 the header stays in the map, but its value becomes one empty string.
		assertEquals(Arrays.asList(""), ((Map<String, List<String>>) soap11.get(Message.PROTOCOL_HEADERS)).get("SOAPAction"));
		SoapMessage soap12 = soapMessage(Soap12.getInstance());
		new SoapActionCleanerInterceptor().handleMessage(soap12);
		assertEquals(Arrays.asList("urn:send"), ((Map<String, List<String>>) soap12.get(Message.PROTOCOL_HEADERS)).get("SOAPAction"));
	}

	@Test
	public void faultInterceptorHidesTheOriginalException() {
		Message message = new MessageImpl();
		Exchange exchange = new ExchangeImpl();
		message.setExchange(exchange);
		// The exception placed on the message stands for a failure during processing.
		message.setContent(Exception.class, new IllegalStateException("secret detail"));
		new SOAPFaultInterceptor().handleMessage(message);
		// Both the message content and the exchange's exception are replaced by one whose message
		// is "bla", so the original text "secret detail" is not passed on.
		assertEquals("bla", message.getContent(Exception.class).getMessage());
		assertEquals("bla", exchange.get(Exception.class).getMessage());
	}
}
