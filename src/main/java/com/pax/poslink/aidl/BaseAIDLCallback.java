package com.pax.poslink.aidl;

/**
 * The caller's callbacks for the steps of a full-integration request.
 */
public interface BaseAIDLCallback {
    /** The terminal asks for the language; the default leaves the question unanswered. */
    default void onSelectLanguage(String msg) {
    }
}
