/*
 * Client-side counterpart of RecoverableMethodInvoker. When a call returns a fault whose detail
 * holds a recoverable element, the serialized exception in it is Base64-decoded, read back through
 * a class filter and thrown as is, so the caller gets the server's exception type. handleMessage
 * hands only Fault content to the superclass, which calls processFaultDetail; deserializeThrowable
 * and safeGetAttribute serve that method. If recovery fails, the failure is logged and the fault
 * is left unchanged.
 */
package com.lordetia.corp.libs.ws.exception;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

import org.apache.cxf.common.logging.LogUtils;
import org.apache.cxf.helpers.DOMUtils;
import org.apache.cxf.interceptor.ClientFaultConverter;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.Phase;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RecoverableClientFaultConverter extends ClientFaultConverter {
	private static final Logger LOG = LogUtils.getLogger(RecoverableClientFaultConverter.class);

   
    public RecoverableClientFaultConverter() {
    	super(Phase.PRE_LOGICAL);
    }

	/**
	 * The binding's own converter runs first and turns a declared fault into its exception; only a
	 * fault it left is looked at here.
	 */
	@Override
	public void handleMessage(Message msg) {
		// Content that is already some other exception is left alone, so an exception the binding
		// has converted is not overwritten.
		if (msg.getContent(Exception.class) instanceof Fault) {
			super.handleMessage(msg);
		}
	}

	protected void processFaultDetail(Fault fault, Message msg) {
		// This looks for the element RecoverableMethodInvoker appends to the detail. Without it
		// the method returns and nothing here changes the fault.
		Node recoverable = DOMUtils.getChild(fault.getDetail(), RecoverableMethodInvoker.RECOVERABLE_ELEMENT);
		if (recoverable != null) {
			NamedNodeMap attrs = recoverable.getAttributes();
			Throwable recovered = null;
			try {
				String serialized = safeGetAttribute(attrs, RecoverableMethodInvoker.SERIALIZED_ATTRIBUTE);
				// The cast throws ClassCastException if the stream holds something other than a
				// Throwable. The catch below treats that like any other failure.
				recovered = (Throwable) deserializeThrowable(serialized);
			} catch (Exception e) {
				// The failure is logged with the three attributes for diagnosis and then
				// swallowed. Recovered stays null, so nothing is thrown.
				LogUtils.log(LOG, Level.WARNING,
						"Error trying to recover exception. ({0}={1}, {2}={3}, {4}={5})", e,
						new Object[] { "class", safeGetAttribute(attrs, RecoverableMethodInvoker.CLASS_ATTRIBUTE),
						"message", safeGetAttribute(attrs, RecoverableMethodInvoker.MESSAGE_ATTRIBUTE), "serialized",
						safeGetAttribute(attrs, RecoverableMethodInvoker.SERIALIZED_ATTRIBUTE) });
			}
			if (recovered != null) {
				// This throws the rebuilt exception itself, checked or not, in place of the Fault.
				sneakyThrow(recovered);
			}
		}
	}

	/**
	 * Reads the serialized exception, resolving only exceptions and the java.lang and java.util
	 * types they hold: the bytes come from the remote side.
	 */
	private static Object deserializeThrowable(String serialized) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(DatatypeConverter.parseBase64Binary(serialized))) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> type = super.resolveClass(desc);
				Class<?> element = type;
				// Arrays are reduced to their element type before the check. For example,
				// StackTraceElement[], which every Throwable holds, is checked as
				// StackTraceElement and passes as a java.lang type.
				while (element.isArray()) {
					element = element.getComponentType();
				}
				if (element.isPrimitive() || Throwable.class.isAssignableFrom(element)
						|| element.getName().startsWith("java.lang.") || element.getName().startsWith("java.util.")) {
					return type;
				}
				// Any other class aborts readObject, and the caller's catch handles it.
				throw new InvalidClassException(type.getName(), "not an exception's type");
			}
		}) {
			return in.readObject();
		}
	}

    
    private String safeGetAttribute(NamedNodeMap attrs, String name) {
    	Node attribute = attrs.getNamedItem(name);
    	// Returns null for an absent attribute, so the log call in processFaultDetail can ask for
    	// all three attributes.
    	return attribute == null ? null : attribute.getNodeValue();
    }
    
    @SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
