/*
 * Builds JAX-WS servers whose invoker is RecoverableMethodInvoker, so faults raised by service
 * methods carry the serialized exception.
 */
package com.lordetia.corp.libs.ws.exception;

import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.service.invoker.Invoker;
import org.apache.cxf.service.invoker.SingletonFactory;

public class RecoverableJaxWsServerFactoryBean extends JaxWsServerFactoryBean {

    protected Invoker createInvoker() {
        // Without a service bean, a SingletonFactory supplies one instance of the service class.
        if (getServiceBean() == null) {
            return new RecoverableMethodInvoker(new SingletonFactory(getServiceClass()));
        }
        return new RecoverableMethodInvoker(getServiceBean());

    }

}
