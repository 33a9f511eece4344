/*
 * Server-side invoker that adds a recoverable element to the detail of each Fault built from a
 * service method's exception. The element holds the exception's class name, its message and its
 * serialized form. The public constants name that element and its attributes;
 * RecoverableClientFaultConverter reads them on the client to rebuild and rethrow the exception.
 */
package com.lordetia.corp.libs.ws.exception;

import com.lordetia.corp.libs.util.serialization.SerializationUtils;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.jaxws.JAXWSMethodInvoker;
import org.apache.cxf.service.invoker.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RecoverableMethodInvoker extends JAXWSMethodInvoker {

	private static final Logger log = LoggerFactory.getLogger(RecoverableMethodInvoker.class);

	public static final String RECOVERABLE_ELEMENT = "recoverable";
	public static final String SERIALIZED_ATTRIBUTE = "serialized";
	public static final String CLASS_ATTRIBUTE = "class";
	public static final String MESSAGE_ATTRIBUTE = "message";

	public RecoverableMethodInvoker(Factory factory) {
		super(factory);
	}

	public RecoverableMethodInvoker(Object target) {
		super(target);
		
	}

	@Override
	protected Fault createFault(Throwable ex, Method m, List<Object> params, boolean checked) {
		Fault f = super.createFault(ex, m, params, checked);
		// Serializing comes before any change to the detail, so a serialization failure leaves the
		// detail untouched. The fault is then returned plain, and the client keeps the ordinary
		// Fault.
		try {
			// Serializar e embutir a exceção original no fault
			String serialized = SerializationUtils.serialize(ex);
			Element detail = f.getOrCreateDetail();
			Document doc = detail.getOwnerDocument();
			Element recoverable = (Element) detail.appendChild(doc.createElement(RecoverableMethodInvoker.RECOVERABLE_ELEMENT));
			// The class and message attributes are only used in the client's log when the
			// serialized form cannot be recovered.
			recoverable.setAttribute(RecoverableMethodInvoker.CLASS_ATTRIBUTE, ex.getClass().getName());
			recoverable.setAttribute(RecoverableMethodInvoker.MESSAGE_ATTRIBUTE, ex.getMessage());
			recoverable.setAttribute(RecoverableMethodInvoker.SERIALIZED_ATTRIBUTE, serialized);
		} catch (Exception e) {
			log.error("Error getting information for exception", ex);
			log.error("...caused by ", e);
		}
		return f;
	}

}
