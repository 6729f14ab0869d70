/* Stand-in for the terminal's device library: the keypad; this terminal has no key buffered, so a flush has nothing to drop. */
package com.pax.api;

public class KeyboardManager {
    private static final KeyboardManager INSTANCE = new KeyboardManager();

    public static KeyboardManager getInstance() {
        return INSTANCE;
    }

    public void kbflush() {
    }
}
