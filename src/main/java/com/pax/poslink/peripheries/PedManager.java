/*
 * Names the keys of a PIN pad and describes where each key sits on screen. A custom layout is a
 * set of PedKeyInfo values, one per key, each pairing a key code with a rectangle.
 */
package com.pax.poslink.peripheries;

/**
 * PIN pad keys and their places on screen, for a custom PIN pad layout.
 */
public class PedManager {

    /**
     * Thirteen keys: the digits 0 to 9, then enter, clear and cancel.
     */
    public enum KeyCode {
        KEYCODE_0,
        KEYCODE_1,
        KEYCODE_2,
        KEYCODE_3,
        KEYCODE_4,
        KEYCODE_5,
        KEYCODE_6,
        KEYCODE_7,
        KEYCODE_8,
        KEYCODE_9,
        KEYCODE_ENTER,
        KEYCODE_CLEAR,
        KEYCODE_CANCEL
    }

    /**
     * One key: its code and its rectangle in screen pixels.
     */
    public static class PedKeyInfo {
        /**
         * Set once in the constructor and never changed afterwards.
         */
        private final KeyCode keyCode;
        /**
         * Position of the key's rectangle in screen pixels.
         */
        private final int offsetX;
        private final int offsetY;
        /**
         * Size of the key's rectangle in screen pixels.
         */
        private final int width;
        private final int height;

        /**
         * Values are stored as given, without any check.
         */
        public PedKeyInfo(KeyCode keyCode, int offsetX, int offsetY, int width, int height) {
            this.keyCode = keyCode;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.width = width;
            this.height = height;
        }

        public KeyCode getKeyCode() {
            return keyCode;
        }

        public int getOffsetX() {
            return offsetX;
        }

        public int getOffsetY() {
            return offsetY;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
