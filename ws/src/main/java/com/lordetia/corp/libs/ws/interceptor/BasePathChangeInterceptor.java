/*
 * Sets the endpoint address published in generated WSDL from the servlet request the message
 * arrived on, during the READ phase.
 */
package com.lordetia.corp.libs.ws.interceptor;

import com.lordetia.corp.libs.util.servlet.ServletUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.cxf.frontend.WSDLGetUtils;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.transport.http.AbstractHTTPDestination;

public class BasePathChangeInterceptor extends AbstractPhaseInterceptor<Message> {

    public BasePathChangeInterceptor() {
        super(Phase.READ);
    }

    public void handleMessage(Message message) {
        HttpServletRequest request = (HttpServletRequest) message.get(AbstractHTTPDestination.HTTP_REQUEST);
        String base = ServletUtils.getBasePath(request);
        // This drops the base path's last character before the servlet path, which is empty or
        // starts with a slash, is appended. For example, base "/app/" + "/services" + "/Hello"
        // gives "/app/services/Hello".
        base = base.substring(0, base.length() - 1);

        String url = base + request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
        message.put(WSDLGetUtils.PUBLISHED_ENDPOINT_URL, url);

    }
}
