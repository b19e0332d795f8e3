/*
 * Callback receiving one key and its value per call.
 */
package com.oblafen.service.listeners;

public interface KeyValueListener {
	void onKeyValue(String key, String value);

}
