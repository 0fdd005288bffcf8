package com.dalvaren.inmotion.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of the responses the screens have shown, by their query string.
 */
public class ResponseCache {

    private final Map<String, Object> responses = new HashMap<String, Object>();

    public synchronized void addToCache(String queryString, Object response) {
        responses.put(queryString, response);
    }

    public synchronized void clearCache() {
        responses.clear();
    }
}
