package com.crashlytics.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the crash reporter, which no registry serves: it keeps the keys and the exceptions
 * handed to it.
 */
public class a_2 {
	public static final Map<String, String> keys = new HashMap<>();
	public static final List<Throwable> exceptions = new ArrayList<>();

	/**
	 * Sets a key sent with the next report.
	 */
	public static void a(String key, String value) {
		keys.put(key, value);
	}

	/**
	 * Reports an exception that the app survived.
	 */
	public static void a(Throwable throwable) {
		exceptions.add(throwable);
	}
}
