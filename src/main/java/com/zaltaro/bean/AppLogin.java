/*
 * String-keyed login settings. The class is Serializable because both HashMap fields are.
 */
package com.zaltaro.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The game's login arguments (Partner, Spreader, loginButton, switchAccount, ...).
 */
public class AppLogin implements Serializable {
	private static final long serialVersionUID = 1L;

	private HashMap<String, String> params = new HashMap<String, String>();
	private HashMap<String, String> extraParams = new HashMap<String, String>();

	public String getParam(String key) {
		String value = params.get(key);
		// A missing key, or one set to null, reads back as an empty string, never as null.
		return value == null ? "" : value;
	}

	public void setParam(String key, String value) {
		params.put(key, value);
	}

	/**
	 * Sent with the login requests.
	 */
	public HashMap<String, String> getExtraParams() {
		// Returns the live map, so callers add entries to it in place.
		return extraParams;
	}
}
