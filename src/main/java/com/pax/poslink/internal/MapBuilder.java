package com.pax.poslink.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a constant map in one chained expression; build() takes the key and value types of the
 * target.
 */
public class MapBuilder {
    private final Map<Object, Object> map = new LinkedHashMap<>();

    public static MapBuilder create() {
        return new MapBuilder();
    }

    public MapBuilder put(Object key, Object value) {
        map.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <K, V> Map<K, V> build() {
        return (Map<K, V>) (Map<?, ?>) map;
    }
}
