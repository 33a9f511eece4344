package com.lordetia.corp.libs.zkcomponents.components.growl;

/**
 * Simple growl message.
 */
public class SimpleGrowlMessage implements GrowlMessage {

	/**
	 * Simple growl message constructor with an image, sticked until close.
	 *
	 * @param title
	 *            String title
	 * @param text
	 *            String text
	 * @param image
	 *            String image
	 */
	public SimpleGrowlMessage(String title, String text, String image) {
		this.title = title;
		this.text = text;
		this.image = image;
		// Constructors without a time make the message sticky; those with a time leave sticky
		// false, so a time of 0 still counts as a timed message.
		this.sticky = true;
	}

	/**
	 * Message title.
	 */
	private String title;

	/**
	 * Message text.
	 */
	private String text;

	/**
	 * Indicates if is sticked by the user until close, or timed.
	 */
	private boolean sticky = false;

	/**
	 * Type of the message, used to pick the icon.
	 */
	private Growl.Severity severity;

	/**
	 * Image to show, null if nothing.
	 */
	private String image;

	/**
	 * Time to keep it visible.
	 */
	private long time = 5000;

	/**
	 * Simple growl message constructor.
	 *
	 * @param title
	 *            Message title.
	 * @param text
	 *            Message text.
	 * @param severity
	 *            Message severity.
	 */
	public SimpleGrowlMessage(String title, String text, Growl.Severity severity) {
		this.title = title;
		this.text = text;
		this.sticky = true;
		// No setter exists for severity, so it can only be set through the constructors.
		this.severity = severity;
	}

	/**
	 * Simple growl message constructor.
	 *
	 * @param title
	 *            Message title.
	 * @param text
	 *            Message text.
	 * @param severity
	 *            Message severity.
	 * @param time
	 *            time to show it.
	 */
	public SimpleGrowlMessage(String title, String text, Growl.Severity severity, long time) {
		this.title = title;
		this.text = text;
		this.severity = severity;
		this.time = time;
	}

	/**
	 * Simple growl message constructor with an image and the time to show it.
	 *
	 * @param title
	 *            String title
	 * @param text
	 *            String text
	 * @param image
	 *            String image
	 * @param time
	 *            long time
	 */
	public SimpleGrowlMessage(String title, String text, String image, long time) {
		this.title = title;
		this.text = text;
		this.image = image;
		this.time = time;
	}

	/**
	 * Simple growl message empty constructor
	 */
	public SimpleGrowlMessage() {

	}

	/**
	 * Get the message title.
	 *
	 * @return Title.
	 */
	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Get the message text.
	 *
	 * @return Text.
	 */
	@Override
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Indicates if is sticked by the user until close, or timed.
	 *
	 * @return true if sticky.
	 */
	@Override
	public boolean isSticky() {
		return sticky;
	}

	/**
	 * @param sticky
	 *            the sticky to set
	 */
	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	/**
	 * Type of the message, used to pick the icon.
	 *
	 * @return Message severity.
	 */
	@Override
	public Growl.Severity getSeverity() {
		return severity;
	}

	/**
	 * Image to show or null it nothing.
	 *
	 * @return image or null.
	 */
	@Override
	public String getImage() {
		return image;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Time to keep it visible.
	 *
	 * @return time in milliseconds.
	 */
	@Override
	public long getTime() {
		return time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(long time) {
		this.time = time;
	}

}
