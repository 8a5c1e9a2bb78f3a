package com.example.zgwk.utils;

import java.util.HashMap;
import java.util.Map;

public class StoreSearchResult {
	private StoreSearchResult() {
		resultMap = new HashMap<String, Object>();
	}

	public static Map<String, Object> resultMap;

	private static StoreSearchResult result;

	public static StoreSearchResult getInstance() {
		if (result == null) {
			result = new StoreSearchResult();
			return result;
		} else {
			return result;
		}
	}

	public void putResult(String requestStr, Object responseObj) {
		resultMap.put(requestStr, responseObj);
	}

	public Object getResult(String requestStr) {
		if (requestStr != null) {
			return resultMap.get(requestStr);
		} else {
			return null;
		}
	}
}
