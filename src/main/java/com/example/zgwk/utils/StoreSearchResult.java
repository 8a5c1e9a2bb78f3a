/*
 * Lazily created singleton holding a shared key-value store for search results, filled via
 * putResult and read via getResult.
 */
package com.example.zgwk.utils;

import java.util.HashMap;
import java.util.Map;

public class StoreSearchResult {
	private StoreSearchResult() {
		// The static map is only created here, so it stays null until getInstance is first called.
		resultMap = new HashMap<String, Object>();
	}

	public static Map<String, Object> resultMap;

	private static StoreSearchResult instance;

	public static StoreSearchResult getInstance() {
		if (instance == null) {
			instance = new StoreSearchResult();
			return instance;
		} else {
			return instance;
		}
	}

	public void putResult(String key, Object value) {
		resultMap.put(key, value);
	}

	public Object getResult(String key) {
		// A null key returns null without querying the map.
		if (key != null) {
			return resultMap.get(key);
		} else {
			return null;
		}
	}
}
