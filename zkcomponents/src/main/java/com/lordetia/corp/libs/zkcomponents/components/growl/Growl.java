package com.lordetia.corp.libs.zkcomponents.components.growl;

import com.lordetia.corp.libs.springzk.util.ELUtil;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONAware;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zk.ui.sys.ContentRenderer;
import org.zkoss.zul.impl.XulElement;

/**
 * Components growl implementation. Attach this component to a window and call the methods
 * {@link #showMessage(GrowlMessage)}, {@link #showMessage(String, String, Severity)} or
 * {@link #showMessage(String, String, Severity, long)} to show a growl message.
 */
public class Growl extends XulElement implements EventListener<Event>, AfterCompose {

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 8492446813237668289L;

	/**
	 * Queue name.
	 */
	private static final String GROWL_QUEUE = "GROWL_QUEUE";

	/**
	 * Simple GrowlMessage Severity. Get automatically image icon added to the
	 * growl.
	 */
	public enum Severity {
		/**
		 * Informative.
		 */
		INFO,
		/**
		 * Warning.
		 */
		WARN,
		/**
		 * Error.
		 */
		ERROR
	}

	/**
	 * Json growl model.
	 *
	 */
	private class JSONGrowl implements JSONAware {

		/**
		 * GrowlMessage that wraps the growl and is transformed to json.
		 */
		private GrowlMessage growlMessage;

		/**
		 * JSONGrowl constructor.
		 *
		 * @param growlMessage
		 *            message to wrap.
		 */
		@ConstructorProperties("growlMessage")
		public JSONGrowl(GrowlMessage growlMessage) {
			this.growlMessage = growlMessage;
		}

		/**
		 * Transformation to json.
		 */
		@Override
		public String toJSONString() {
			// Title and text are escaped, but a null title or text is not guarded here; the keys
			// are unquoted, so the client side must accept this relaxed object form rather than
			// strict JSON.
			String json = "{" + "title:" + JSONValue.toJSONString(growlMessage.getTitle()) + "," + "text:"
					+ JSONValue.toJSONString(growlMessage.getText());
			// Severity wins over a custom image: if both are set, only the severity icon is sent
			// and the image is ignored.
			if (growlMessage.getSeverity() != null) {
				json += ",image:\"" + getImageUrl(growlMessage.getSeverity()) + "\"";
			} else if (StringUtils.isNotBlank(growlMessage.getImage())) {
				json += ",image:\"" + getEncodedURL(growlMessage.getImage()) + "\"";
			}

			// Sticky messages send no time, so a time set on a sticky message has no effect on the
			// client.
			if (growlMessage.isSticky()) {
				json += ",sticky:\"true\"";
			} else {
				json += ",sticky:\"false\"," + "time:\"" + growlMessage.getTime() + "\"";
			}
			json += "}";

			return json;
		}

	}

	/**
	 * Show a custom Message
	 *
	 * @param growlMessage
	 */
	public static void showMessage(GrowlMessage growlMessage) {
		// Every Growl on the same desktop subscribes to this queue, so one call reaches all of
		// them; the data field carries the message, not the target.
		EventQueues.lookup(GROWL_QUEUE, EventQueues.DESKTOP, true).publish(new Event("onGrowlMessage", null, growlMessage));
	}

	/**
	 * Show a simple message with a severity icon and sticked until close.
	 *
	 * @param title
	 *            Message title.
	 * @param text
	 *            Message text.
	 * @param severity
	 *            Message severity.
	 */
	public static void showMessage(String title, String text, Severity severity) {
		showMessage(new SimpleGrowlMessage(title, text, severity));
	}

	/**
	 * Show a simple message with an image and sticked until close.
	 *
	 * @param title
	 *            Message title.
	 * @param text
	 *            Message text.
	 * @param image
	 *            image
	 */
	public static void showMessage(String title, String text, String image) {
		showMessage(new SimpleGrowlMessage(title, text, image));
	}

	/**
	 * Show a simple message with a severity icon and the time of show.
	 *
	 * @param title
	 *            Message title.
	 * @param text
	 *            Message text.
	 * @param severity
	 *            Message severity.
	 * @param time
	 *            time of show, in milliseconds.
	 */
	public static void showMessage(String title, String text, Severity severity, long time) {
		showMessage(new SimpleGrowlMessage(title, text, severity, time));
	}

	/**
	 * Show a simple message with an image and the time of show.
	 *
	 * @param title
	 *            Message title.
	 * @param text
	 *            Message text.
	 * @param image
	 *            Message image.
	 * @param time
	 *            time of show, in milliseconds.
	 */
	public static void showMessage(String title, String text, String image, long time) {
		showMessage(new SimpleGrowlMessage(title, text, image, time));
	}

	/**
	 * Show a simple message with a severity icon and sticked until close.
	 *
	 * @param keyTitle
	 *            Message title.
	 * @param keyText
	 *            Message text.
	 * @param severity
	 *            Message severity.
	 */
	public static void showMessageI18n(String keyTitle, String keyText, Severity severity) {
		showMessage(new SimpleGrowlMessage(ELUtil.getMessage(keyTitle), ELUtil.getMessage(keyText), severity));
	}

	/**
	 * Show a simple message with a severity icon and the time of show..
	 *
	 * @param keyTitle
	 *            Message title.
	 * @param keyText
	 *            Message text.
	 * @param time
	 *            time of show, in milliseconds.
	 * @param severity
	 *            Message severity.
	 * @param parameters
	 *            Parameters for i18n.
	 */
	public static void showMessageI18n(String keyTitle, String keyText, long time, Severity severity,
			Object... parameters) {
		showMessage(new SimpleGrowlMessage(ELUtil.getMessage(keyTitle), ELUtil.getMessage(keyText, parameters),
				severity, time));
	}

	/**
	 * Show a simple message with a severity icon and sticked until close.
	 *
	 * @param keyTitle
	 *            Message title.
	 * @param keyText
	 *            Message text.
	 * @param severity
	 *            Message severity.
	 * @param parameters
	 *            Parameters for i18n.
	 */
	public static void showMessageI18n(String keyTitle, String keyText, Severity severity, Object... parameters) {
		showMessage(new SimpleGrowlMessage(ELUtil.getMessage(keyTitle), ELUtil.getMessage(keyText, parameters),
				severity));
	}

	/**
	 * Show a simple message with an image and sticked until close.
	 *
	 * @param keyTitle
	 *            Message title.
	 * @param keyText
	 *            Message text.
	 * @param image
	 *            Message image.
	 */
	public static void showMessageI18n(String keyTitle, String keyText, String image) {
		showMessage(new SimpleGrowlMessage(ELUtil.getMessage(keyTitle), ELUtil.getMessage(keyText), image));
	}

	/**
	 * Show a simple message with a severity icon and the time of show.
	 *
	 * @param keyTitle
	 *            Message title.
	 * @param keyText
	 *            Message text.
	 * @param time
	 *            time of show, in milliseconds..
	 * @param severity
	 *            Message severity.
	 */
	public static void showMessageI18n(String keyTitle, String keyText, long time, Severity severity) {
		showMessage(
				new SimpleGrowlMessage(ELUtil.getMessage(keyTitle), ELUtil.getMessage(keyText), severity, time));
	}

	/**
	 * Show a simple message with an image and the time of show.
	 *
	 * @param keyTitle
	 *            Message title.
	 * @param keyText
	 *            Message text.
	 * @param time
	 *            time of show, in milliseconds..
	 * @param image
	 *            Message image.
	 */
	public static void showMessageI18n(String keyTitle, String keyText, long time, String image) {
		showMessage(new SimpleGrowlMessage(ELUtil.getMessage(keyTitle), ELUtil.getMessage(keyText), image, time));
	}

	/**
	 * Messages that will be sent to the client side.
	 */
	private transient List<GrowlMessage> messages = new LinkedList<GrowlMessage>();

	/**
	 * Indicates if is initialized.
	 */
	private boolean rendered = false;

	@Override
	public void afterCompose() {
		// Subscribing here, after children are composed, means messages published before
		// composition are not queued for this component.
		EventQueues.lookup(GROWL_QUEUE, EventQueues.DESKTOP, true).subscribe(this);
	}

	/**
	 * A growl taken off its page leaves the desktop's queue; put back on a page after it was
	 * rendered, it takes the queue again.
	 */
	@Override
	public void onPageDetached(Page page) {
		super.onPageDetached(page);
		if (Executions.getCurrent() != null) {
			EventQueues.lookup(GROWL_QUEUE, EventQueues.DESKTOP, true).unsubscribe(this);
		}
	}

	@Override
	public void onPageAttached(Page newpage, Page oldpage) {
		super.onPageAttached(newpage, oldpage);
		if (rendered && oldpage == null) {
			EventQueues.lookup(GROWL_QUEUE, EventQueues.DESKTOP, true).subscribe(this);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEvent(Event event) throws Exception {

		// Once the widget has been rendered, each message is pushed at once as a one-element
		// array; before that it is buffered and sent with the first render, so messages published
		// early are not lost.
		if (rendered) {
			List<GrowlMessage> newMessages = new ArrayList<GrowlMessage>(1);
			newMessages.add((GrowlMessage) event.getData());
			smartUpdate("drawMessages", toJSON(newMessages), true);
		} else {
			messages.add((GrowlMessage) event.getData());
		}

	}

	@Override
	protected void renderProperties(ContentRenderer renderer) throws IOException {
		// The buffer is cleared after every render, so a later re-render does not show the same
		// messages twice.
		super.renderProperties(renderer);
		if (!messages.isEmpty()) {
			render(renderer, "drawMessages", toJSON(messages));
		}
		messages.clear();

		// From here on onEvent sends messages by smartUpdate instead of buffering them.
		rendered = true;
	}

	/**
	 * Get the icon image to the message type.
	 *
	 * @param severity
	 *            Message severity
	 * @return Image url.
	 */
	private String getImageUrl(Severity severity) {
		// Every Severity constant has a case, so imageUrl stays null only if a new constant is
		// added without a case here.
		String imageUrl = null;
		switch (severity) {
		case INFO:
			imageUrl = "~./images/components/growl/info.png";
			break;
		case WARN:
			imageUrl = "~./images/components/growl/warn.png";
			break;
		case ERROR:
			imageUrl = "~./images/components/growl/error.png";
			break;
		default:
			break;
		}
		return getEncodedURL(imageUrl);
	}

	/**
	 * Get an encoded URL.
	 *
	 * @param url
	 *            URL to encode.
	 * @return Encoded URL.
	 */
	private String getEncodedURL(String url) {
		// The "~./" prefix marks a class-path resource; encodeURL turns it into a URL the browser
		// can load. It needs an attached desktop, so this only works while the component is on a
		// page.
		return getDesktop().getExecution().encodeURL(url);
	}

	/**
	 * Get a JSON array from a list of growl messages.
	 *
	 * @param messages
	 *            growl messages
	 * @return JSONArray json array model
	 */
	@SuppressWarnings("unchecked")
	private JSONArray toJSON(List<GrowlMessage> messages) {

		// Order is kept, so messages appear on the client in the order they were published.
		JSONArray jsonModel = new JSONArray();

		for (GrowlMessage message : messages) {
			JSONGrowl jsonGrowl = new JSONGrowl(message);
			jsonModel.add(jsonGrowl);
		}

		return jsonModel;
	}

}
