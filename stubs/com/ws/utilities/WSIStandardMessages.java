package com.ws.utilities;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Stand-in for the server's message catalog: the message for a key is read from messages.properties
 * beside this class and its {0}, {1}, ... are filled in from the arguments.
 */
public class WSIStandardMessages {

	private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("com.ws.utilities.messages");

	public static String getMessage(String key, Object[] args) {
		return MessageFormat.format(MESSAGES.getString(key), args);
	}
}
