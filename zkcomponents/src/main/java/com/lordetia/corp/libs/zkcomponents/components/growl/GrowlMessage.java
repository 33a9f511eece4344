package com.lordetia.corp.libs.zkcomponents.components.growl;

/**
 * Wrapper for message bi-directional communication.
 */
public interface GrowlMessage {

	/**
	 * Get the message title.
	 *
	 * @return Title.
	 */
	String getTitle();

	/**
	 * Get the message text.
	 *
	 * @return Text.
	 */
	String getText();

	/**
	 * Indicates if is sticked by the user until close, or timed.
	 *
	 * @return true if sticky.
	 */
	boolean isSticky();

	/**
	 * Type of the message, used to pick the icon.
	 *
	 * @return Message severity.
	 */
	Growl.Severity getSeverity();

	/**
	 * Image to show or null it nothing.
	 *
	 * @return image or null.
	 */
	String getImage();

	/**
	 * Time to keep it visible.
	 *
	 * @return time in milliseconds.
	 */
	long getTime();
}
