package com.dallerix.auth.security.policy.rolebased.actions.messages;

import java.util.ResourceBundle;

/**
 * Texts of the plug-in's actions, from messages.properties beside this class.
 */
public class Messages {
	private static final Messages INSTANCE = new Messages();

	/**
	 * The bundle loads once with the class, in the JVM default locale. A missing key throws
	 * MissingResourceException.
	 */
	private final ResourceBundle bundle = ResourceBundle.getBundle(Messages.class.getPackage().getName() + ".messages");

	public static Messages getInstance() {
		return INSTANCE;
	}

	public String getString(String key) {
		return bundle.getString(key);
	}
}
