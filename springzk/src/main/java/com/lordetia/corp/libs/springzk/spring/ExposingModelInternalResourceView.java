package com.lordetia.corp.libs.springzk.spring;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.InternalResourceView;

/**
 * 
 * A special View for exposing the Model, request and response to the ZKComposer
 * through the RequestHolder before rendering.
 * 
 */

public class ExposingModelInternalResourceView extends InternalResourceView {

	@Override
	public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The holder must be filled before super.render, because the composer reads the model from
		// it during page composition.
		RequestHolder requestHolder = getApplicationContext().getBean(RequestHolder.class);
		requestHolder.setModel(model);
		requestHolder.setRequest(request);
		requestHolder.setResponse(response);
		super.render(model, request, response);
	}

}
