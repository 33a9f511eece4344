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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RecoverableClientFaultConverter extends ClientFaultConverter {
	private static final Logger LOG = LogUtils.getLogger(RecoverableClientFaultConverter.class);

   
    public RecoverableClientFaultConverter() {
    	super("pre-logical");
    }

	/**
	 * The binding's own converter runs first and turns a declared fault into its exception; only a
	 * fault it left is looked at here.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.getContent(Exception.class) instanceof Fault) {
			super.handleMessage(msg);
		}
	}

	protected void processFaultDetail(Fault fault, Message msg) {
		Node e = (Node) DOMUtils.getChild(fault.getDetail(), RecoverableMethodInvoker.RECOVERABLE_ELEMENT);
		if (e != null) {
			NamedNodeMap attrs = e.getAttributes();
			Throwable rec = null;
			try {
				String serialized = safeGetAttribute(attrs, RecoverableMethodInvoker.SERIALIZED_ATTRIBUTE);
				Object o = deserializeThrowable(serialized);
				rec = (Throwable) o;
			} catch (Exception e1) {
				LogUtils.log(LOG, Level.WARNING,
						"Error trying to recover exception. ({0}={1}, {2}={3}, {4}={5})", e1,
						new Object[] { "class", safeGetAttribute(attrs, RecoverableMethodInvoker.CLASS_ATTRIBUTE),
						"message", safeGetAttribute(attrs, RecoverableMethodInvoker.MESSAGE_ATTRIBUTE), "serialized",
						safeGetAttribute(attrs, RecoverableMethodInvoker.SERIALIZED_ATTRIBUTE) });
			}
			if (rec != null) {
				sneakyThrow(rec);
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
				while (element.isArray()) {
					element = element.getComponentType();
				}
				if (element.isPrimitive() || Throwable.class.isAssignableFrom(element)
						|| element.getName().startsWith("java.lang.") || element.getName().startsWith("java.util.")) {
					return type;
				}
				throw new InvalidClassException(type.getName(), "not an exception's type");
			}
		}) {
			return in.readObject();
		}
	}

    
    private String safeGetAttribute(NamedNodeMap attrs, String attname) {
    	Node attn = attrs.getNamedItem(attname);
    	return attn == null ? null : attn.getNodeValue();
    }
    
    @SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
