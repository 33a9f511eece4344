package com.lordetia.corp.libs.ws.exception;

import com.lordetia.corp.libs.util.serialization.SerializationUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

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

	protected void processFaultDetail(Fault fault, Message msg) {
		Node e = (Node) DOMUtils.getChild(fault.getDetail(), RecoverableMethodInvoker.RECOVERABLE_ELEMENT);
		if (e != null) {
			NamedNodeMap attrs = e.getAttributes();
			Throwable rec = null;
			try {
				String serialized = safeGetAttribute(attrs, RecoverableMethodInvoker.SERIALIZED_ATTRIBUTE);
				Object o = SerializationUtils.deserialize(serialized);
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

    
    private String safeGetAttribute(NamedNodeMap attrs, String attname) {
    	Node attn = attrs.getNamedItem(attname);
    	return attn == null ? null : attn.getNodeValue();
    }
    
    @SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
