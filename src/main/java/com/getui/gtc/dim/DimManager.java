/*
 * Keeps values in a thread-safe in-memory map, keyed by the pair of group and key.
 */
package com.getui.gtc.dim;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The DIM store, in memory: each value is named by a group and a key together.
 */
public final class DimManager {

    private static final DimManager INSTANCE = new DimManager();

    /**
     * The key is a two-element list, so the pair ("a", "b") never matches ("b", "a"). Unlike
     * joined strings, "a-b"+"c" cannot collide with "a"+"b-c".
     */
    private final Map<List<String>, String> values = new ConcurrentHashMap<>();

    private DimManager() {
    }

    public static DimManager getInstance() {
        return INSTANCE;
    }

    public void set(String group, String key, String value) {
        // List.of rejects a null group or key, and ConcurrentHashMap rejects a null value, so
        // either throws NullPointerException.
        values.put(List.of(group, key), value);
    }

    public String get(String group, String key) {
        return values.get(List.of(group, key));
    }
}
