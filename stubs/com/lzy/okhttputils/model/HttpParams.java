// Stand-in for okhttputils' com.lzy.okhttputils.model.HttpParams (library not served by any registry).
package com.lzy.okhttputils.model;

import java.util.LinkedHashMap;

/**
 * Request parameters in the order they were put. A second put of the same key replaces the value.
 */
public class HttpParams {

    /** Read by the request builders, which send a null value as an empty string. */
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        urlParamsMap.put(key, value);
    }

    public void clear() {
        urlParamsMap.clear();
    }
}
