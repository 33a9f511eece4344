/*
 * Blanks the SOAPAction HTTP header on incoming SOAP 1.1 messages, so the SOAPAction check that
 * follows works from an empty action.
 */
package com.lordetia.corp.libs.ws.interceptor;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.cxf.binding.soap.Soap11;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.binding.soap.interceptor.SoapActionInInterceptor;
import org.apache.cxf.helpers.CastUtils;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapActionCleanerInterceptor extends AbstractSoapInterceptor  {
	private static final Logger log = LoggerFactory.getLogger(SoapActionCleanerInterceptor.class);
	
	public SoapActionCleanerInterceptor() {
        super(Phase.PRE_LOGICAL);
        // Ordering this before SoapActionInAttemptTwoInterceptor in the same phase ensures that
        // interceptor reads the cleared header.
        addBefore(Arrays.asList(SoapActionInInterceptor.SoapActionInAttemptTwoInterceptor.class.getName()));
    }

	@Override
	public void handleMessage(SoapMessage message) {
		if (message.getVersion() instanceof Soap11) {
			log.debug("Cleaning header {}...", "SOAPAction");
			Map<String, List<String>> headers = CastUtils.cast((Map<?, ?>) message.get(Message.PROTOCOL_HEADERS));
			// The header is given a single empty value rather than being removed. SOAP 1.2
			// messages are skipped, since their action travels in the content type.
			headers.put("SOAPAction", Arrays.asList(""));
		}
	}
}
