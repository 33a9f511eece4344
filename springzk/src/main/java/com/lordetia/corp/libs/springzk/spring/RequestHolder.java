package com.lordetia.corp.libs.springzk.spring;

import com.lordetia.corp.libs.spring.scope.RequestScoped;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Getter;
import lombok.Setter;

/**
 * The MVC model, request and response of the current request, which ExposingModelInternalResourceView
 * hands to the composers of the page it renders.
 */
@RequestScoped
@Getter
@Setter
public class RequestHolder {

	/**
	 * Request-scoped, so each request has its own holder. Fields are null until set.
	 */
	private Map<String, ?> model;
	private HttpServletRequest request;
	private HttpServletResponse response;
}
