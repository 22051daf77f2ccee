package com.jalviria.vacronfleet.FCM;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push settings (FCM token, whether it reached the server, last server contact time). Callers
 * have no Context, so the values of each named store are kept for the life of the process.
 */
public class SettingsInfo {

	private static final Map<String, Map<String, String>> STORES = new ConcurrentHashMap<String, Map<String, String>>();
	private final Map<String, String> values;

	public SettingsInfo(String name) {
		Map<String, String> store = STORES.get(name);
		if (store == null) {
			// putIfAbsent and then get, so two threads creating the same store at once end up
			// sharing one map.
			STORES.putIfAbsent(name, new ConcurrentHashMap<String, String>());
			store = STORES.get(name);
		}
		values = store;
	}

	private String get(String key) {
		String value = values.get(key);
		// A key never set reads as "", never null, and callers compare against "".
		return value == null ? "" : value;
	}

	public String getFCMTokenID() {
		return get("TOKEN_ID");
	}

	public void setFCMTokenID(String token) {
		values.put("TOKEN_ID", token);
	}

	public String getFCMTokenIDSendFlag() {
		return get("TOKEN_ID_SEND_FLAG");
	}

	public void setFCMTokenIDSendFlag(String flag) {
		values.put("TOKEN_ID_SEND_FLAG", flag);
	}

	public String getFCMConnServerTime() {
		return get("CONN_SERVER_TIME");
	}

	public void setFCMConnServerTime(String time) {
		values.put("CONN_SERVER_TIME", time);
	}
}
