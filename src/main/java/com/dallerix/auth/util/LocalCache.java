/*
 * Keeps values in memory under string keys, each with its own expiry time, in one process-wide
 * instance backed by a concurrent map.
 */
package com.dallerix.auth.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values kept in memory until their time is up.
 */
public class LocalCache {
	private static final LocalCache INSTANCE = new LocalCache();

	private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

	public static LocalCache getInstance() {
		return INSTANCE;
	}

	public void set(String key, Object value, long ttlMillis) {
		// Each entry holds the value and its absolute expiry in millis. A later set for the same
		// key replaces the value and the expiry.
		entries.put(key, new Object[] { value, System.currentTimeMillis() + ttlMillis });
	}

	public Object get(String key) {
		Object[] entry = entries.get(key);
		if (entry == null) {
			return null;
		}
		// Expired entries are removed only when read. A null value cannot be told apart from a
		// missing or expired one.
		if ((Long) entry[1] < System.currentTimeMillis()) {
			// The two-argument remove deletes only this exact entry, so a set made meanwhile by
			// another thread survives.
			entries.remove(key, entry);
			return null;
		}
		return entry[0];
	}

	public void remove(String key) {
		entries.remove(key);
	}
}
