/* Stand-in for the terminal's device library: a dial-up modem whose called party answers after ANSWER_MS and echoes every byte sent. */
package com.pax.api;

import com.pax.api.model.COMM_PARA;

import java.util.ArrayDeque;

public class ModemManager {
    private static final ModemManager INSTANCE = new ModemManager();
    /** Time the called modem takes to answer and train the carrier. */
    private static final int ANSWER_MS = 300;
    private static final byte STATUS_CONNECTED = 0;
    private static final byte STATUS_ON_HOOK = 51;

    private boolean connected;
    private final ArrayDeque<Byte> received = new ArrayDeque<>();

    public static ModemManager getInstance() {
        return INSTANCE;
    }

    /** Dials and waits for carrier up to para.TimeOut * 100 ms. */
    public synchronized void modemDial(COMM_PARA para, String number, byte dialFlag) throws ModemException {
        if (connected) {
            throw new ModemException(2);
        }
        if (number == null || !number.matches("[0-9*#,PTWptw-]+")) {
            throw new ModemException(99);
        }
        if ((para.TimeOut & 0xFF) * 100 < ANSWER_MS) {
            throw new ModemException(5);
        }
        try {
            Thread.sleep(ANSWER_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ModemException(-3);
        }
        received.clear();
        connected = true;
    }

    public synchronized byte modemCheck() {
        return connected ? STATUS_CONNECTED : STATUS_ON_HOOK;
    }

    public synchronized void modemTxd(byte[] data) throws ModemException {
        checkConnected();
        for (byte b : data) {
            received.add(b);
        }
    }

    /** Everything received so far; code 12 while nothing has arrived. */
    public synchronized byte[] modemRxd() throws ModemException {
        checkConnected();
        if (received.isEmpty()) {
            throw new ModemException(12);
        }
        byte[] data = new byte[received.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = received.poll();
        }
        return data;
    }

    public synchronized void modemReset() {
        received.clear();
    }

    public synchronized void hangOff() {
        connected = false;
        received.clear();
    }

    /** Releases the modem. */
    @Override
    public synchronized void finalize() {
        hangOff();
    }

    private void checkConnected() throws ModemException {
        if (!connected) {
            throw new ModemException(3);
        }
    }
}
