/*
 * Runs the error page: before composing it copies the servlet request and reads the failing
 * exception from the standard servlet error attributes. Getters give the view the failing URL, a
 * readable message and a stack trace. The user can go home, retry, or open a report form whose
 * message is bound through setReportMessage. Sending the report starts a timer that posts onClose
 * to the window, and both close and home pass the exception, request and message to the meta-info
 * dispatcher before redirecting to the root.
 */
package com.lordetia.corp.libs.godoweb.base.composers;

import com.lordetia.corp.libs.godointegration.metainfo.impl.MetaInfoEventHandlerDispatcher;
import com.lordetia.corp.libs.springzk.scope.DesktopScoped;
import com.lordetia.corp.libs.springzk.spring.ZKModelAwareComposer;
import com.lordetia.corp.libs.util.servlet.HttpServletRequestClone;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.metainfo.ComponentInfo;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Timer;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.Window;

@DesktopScoped
public class ReportErrorComposer extends ZKModelAwareComposer<Component> {

	private static final long serialVersionUID = 7563404713269289061L;

	public static final String FORWARD_SERVLET_PATH = "javax.servlet.forward.servlet_path";
	
	@Autowired private transient MetaInfoEventHandlerDispatcher metaInfoEventHandlerDispatcher;

	private transient Throwable exception;
	/**
	 * Kept in a field because the button handlers run during later ZK requests, after the error
	 * request has finished.
	 */
	private transient HttpServletRequest request;
	private String reportMessage;
	
	@Wire private Window errorWindow;
	@Wire private Textbox stackTrace;
	@Wire private Vlayout reportDiv;
	@Wire private Vlayout thanksDiv;
	@Wire private Vlayout mainErrorLayout;
	@Wire private Timer errorTimer;
	
	@Override
	public ComponentInfo doBeforeCompose(Page page, Component parent, ComponentInfo compInfo) {
		ComponentInfo componentInfo = super.doBeforeCompose(page, parent, compInfo);
		request = new HttpServletRequestClone(getRequest());
		exception = (Throwable)request.getAttribute("javax.servlet.error.exception");
		// Only one level of InvocationTargetException is unwrapped.
		if(exception instanceof InvocationTargetException) {
			//reemplazar el rastro de excepcion de JEE con la causa real
			exception = exception.getCause();
		}
		return componentInfo;
	}
	
	@Listen("onClick = #homeButton")
	public void home() {
		// Traces the error just as close does, so leaving through either button records it.
		metaInfoEventHandlerDispatcher.traceException(exception, request, reportMessage);
		Executions.sendRedirect("/");
	}

	@Listen("onClick = #retryButton")
	public void retry() {
		// A null URI makes ZK redirect to the current page, which reloads it.
		Executions.sendRedirect(null);
	}

	@Listen("onClick = #prepareReportButton")
	public void prepareReport() {
		mainErrorLayout.setVisible(false);
		reportDiv.setVisible(true);
	}

	@Listen("onClick = #reportButton")
	public void report() {
		// The timer's tick is handled by timer, which closes the window after the thanks panel is
		// shown.
		errorTimer.setRunning(true);
		reportDiv.setVisible(false);
		thanksDiv.setVisible(true);
	}

	@Listen("onClose = #errorWindow")
	public void close() {
		metaInfoEventHandlerDispatcher.traceException(exception, request, reportMessage);
		Executions.sendRedirect("/");
	}

	@Listen("onTimer = #errorTimer; onClick = #thanksCloseButton")
	public void timer() {
		// Both the timer and the thanks button route through the window's onClose, so both end in
		// close.
		Events.postEvent(new Event("onClose", errorWindow, null));
	}

	@Listen("onClick = #detailsButton")
	public void showStackTrace() {
		stackTrace.setVisible(!stackTrace.isVisible());
	}
	
	public String getUrl() {
		// ObjectUtils.toString turns a missing attribute into an empty string, which the blank
		// check then replaces with the error request URI.
		String url = ObjectUtils.toString(request.getAttribute(FORWARD_SERVLET_PATH));
		if(StringUtils.isBlank(url)) {
			url = ObjectUtils.toString(request.getAttribute("javax.servlet.error.request_uri"));
		}
		return url;
	}
	
	public String getExceptionMessage() {
		String message = "";
		if(exception != null) {
			//Mensaje localizado, si no el no localizado y, en último caso, el toString de la excepción
			message = exception.getLocalizedMessage();
			if(StringUtils.isBlank(message)) {
				message = exception.getMessage();
			}
			if(StringUtils.isBlank(message)) {
				message = exception.toString();
			}
		} else {
			// With no exception, the container's error message attribute is shown instead.
			message = request.getAttribute("javax.servlet.error.message").toString();
		}
		return message;
	}
	
	public String getStackTrace() {
		if(exception == null) {
			return "";
		}
		StringBuilder message = new StringBuilder();
		// Validation failures are listed first, one line per violation in the form
		// "\tcom.x.User.email = bad(must be valid)", followed by "Caused by: " and then the full
		// stack trace.
		if(exception instanceof ConstraintViolationException) {
			message.append("Constraint Violation Details:\n");
			for(ConstraintViolation<?> constraintViolation : ((ConstraintViolationException)exception).getConstraintViolations()) {
				  message.append("\t");
				  message.append(constraintViolation.getLeafBean().getClass().getCanonicalName());
				  message.append(".");
				  message.append(constraintViolation.getPropertyPath());
				  message.append(" = ");
				  message.append(constraintViolation.getInvalidValue());
				  message.append("(");
				  message.append(constraintViolation.getMessage());
				  message.append(")");
				  message.append("\n");
			}
			message.append("Caused by: ");
		}
		StringWriter sw = new StringWriter();
		exception.printStackTrace(new PrintWriter(sw));
		return message.append(sw).toString();
	}
	
	public String getReportMessage() {
		return reportMessage;
	}

	public void setReportMessage(String reportMessage) {
		this.reportMessage = reportMessage;
	}

}
