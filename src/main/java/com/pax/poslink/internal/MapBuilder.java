package com.pax.poslink.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a constant table in insertion order: MapBuilder.create().put(k, v)...build().
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MapBuilder {
    private final Map map = new LinkedHashMap();

    public static MapBuilder create() {
        return new MapBuilder();
    }

    public MapBuilder put(Object key, Object value) {
        map.put(key, value);
        return this;
    }

    public Map build() {
        return map;
    }
}
