/*
 * One Gson instance with default settings, created when the class loads and shared by every
 * caller.
 */
package com.pax.poslink.internal.util;

import com.google.gson.Gson;

/**
 * The shared Gson instance.
 */
public class GsonFactory {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
