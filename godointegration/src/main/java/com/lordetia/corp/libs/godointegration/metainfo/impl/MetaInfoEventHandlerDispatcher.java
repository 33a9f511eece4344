/*
 * Passes each trace call on to every handler in a configured array, in array order, so several
 * handlers act as one. Until the setter supplies an array, both trace methods do nothing, and an
 * exception from one handler stops the loop before later handlers are reached.
 */
package com.lordetia.corp.libs.godointegration.metainfo.impl;

import com.lordetia.corp.libs.godointegration.metainfo.MetaInfoEventHandler;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

public class MetaInfoEventHandlerDispatcher implements MetaInfoEventHandler,
		Serializable {

	private static final long serialVersionUID = -2021304171559895882L;

	private MetaInfoEventHandler[] metaInfoEventHandlers;

	@Override
	public void traceEvent(Event event) {

		if (metaInfoEventHandlers != null) {

			for (MetaInfoEventHandler handler : metaInfoEventHandlers) {

				handler.traceEvent(event);

			}

		}

	}

	@Override
	public void traceException(Throwable throwable,
			HttpServletRequest request, String reportMessage) {

		if (metaInfoEventHandlers != null) {

			for (MetaInfoEventHandler handler : metaInfoEventHandlers) {

				handler.traceException(throwable, request, reportMessage);

			}

		}

	}

	/**
	 * Stores the array as given; passing null turns dispatching off again.
	 */
	public void setMetaInfoEventHandlers(
			MetaInfoEventHandler[] metaInfoEventHandlers) {
		this.metaInfoEventHandlers = metaInfoEventHandlers;
	}

}
