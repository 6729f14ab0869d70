/* Stand-in for the terminal's device library: the PIN pad, which keeps the custom key layout it is given (16 records of 16 bytes); the fields show what it holds. */
package com.pax.api;

public class PedManager {
    private static final PedManager INSTANCE = new PedManager();

    /** The layout in force, and whether it holds for the next PIN entry only. */
    public byte[] customKeyBoardLayout;
    public boolean layoutOnce;

    public static PedManager getInstance() {
        return INSTANCE;
    }

    public synchronized void pedSetCustomKeyBoardLayout(byte[] layout) throws DeviceException {
        setLayout(layout, false);
    }

    public synchronized void pedSetCustomKeyBoardLayoutOnce(byte[] layout) throws DeviceException {
        setLayout(layout, true);
    }

    private void setLayout(byte[] layout, boolean once) throws DeviceException {
        if (layout == null || layout.length != 256) {
            throw new DeviceException(1);
        }
        customKeyBoardLayout = layout.clone();
        layoutOnce = once;
    }
}
