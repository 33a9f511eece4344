package com.lordetia.corp.libs.godointegration.metainfo;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

/**
 * Despacha los eventos de inicio/fin del contexto spring al MetaInfoEventHandler.
 * <p>
 * La clase es bastante simple porque son los MetaInfoEventHandler los que realmente
 * implementan toda la "inteligencia".
 *
 */
public class MetaInfoEventListener {

	/** Manejador <code>MetaInfoEventHandler</code> */
	private MetaInfoEventHandler metaInfoEventHandler;

	/**
	 * Fires STARTUP once the container has built the bean; a missing handler makes it a no-op.
	 */
	@PostConstruct
	protected void startupEvent() {
		if (metaInfoEventHandler != null)
			metaInfoEventHandler.traceEvent(MetaInfoEventHandler.Event.STARTUP);
	}

	/**
	 * Fires SHUTDOWN when the container destroys the bean; no handler means nothing is traced.
	 */
	@PreDestroy
	protected void shutdownEvent() {
		if (metaInfoEventHandler != null)
			metaInfoEventHandler.traceEvent(MetaInfoEventHandler.Event.SHUTDOWN);
	}

	/**
	 * The handler must be set before initialization for the startup event to be delivered.
	 */
	public void setMetaInfoEventHandler(MetaInfoEventHandler metaInfoEventHandler) {
		this.metaInfoEventHandler = metaInfoEventHandler;
	}
}
