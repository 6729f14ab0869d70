package com.pax.poslink.aidl;

/**
 * A link to the payment app on the same terminal.
 */
public interface IAIDLConnection {
    /** "SUCC", or the error text. */
    String connect(int waitMiniSecs);

    void disconnect();

    /** The app's reply to the request, or an error text starting with "ERROR". */
    String doCommunication(String reqJson);
}
