/*
 * Opens a TLS socket through SSLSocketClient and carries frames as ISO-8859-1 bytes. connect must
 * succeed before send, ready, receive or reset can do anything. close discards the client, which
 * returns the link to its unconnected state.
 */
package com.pax.poslink.network;

import com.pax.poslink.Log;
import com.pax.poslink.ssl.SSLSocketClient;
import com.pax.poslink.ssl.SSLUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.net.ssl.TrustManager;

/**
 * TLS link to the terminal at destIP:destPort; the terminal's certificate must be one the platform
 * trusts.
 */
public class SslConnection implements IConnection {
    private final String destIP;
    private final String destPort;
    private final int timeout;
    private SSLSocketClient client;

    public SslConnection(String destIP, String destPort, int timeout) {
        this.destIP = destIP;
        this.destPort = destPort;
        this.timeout = timeout;
    }

    @Override
    public int connect() {
        int port;
        try {
            // A null port string throws NullPointerException and a non-number throws
            // NumberFormatException. Both are RuntimeExceptions, so both return -3.
            port = Integer.parseInt(destPort.trim());
        } catch (RuntimeException e) {
            return -3;
        }
        // The address is checked only after the port.
        if (destIP == null || destIP.trim().isEmpty()) {
            return -3;
        }
        try {
            client = new SSLSocketClient(SSLUtil.createSSLContextSpecificCertAndDefaultCert(new TrustManager[0]));
            // A timeout of 0 or less is passed on as 0.
            client.connect(destIP.trim(), port, timeout > 0 ? timeout : 0);
            return 0;
        } catch (IllegalArgumentException e) {
            return -3;
        } catch (IOException | GeneralSecurityException e) {
            Log.exceptionLog(e);
            return -1;
        }
    }

    @Override
    public void send(String data) throws IOException {
        if (client == null) {
            throw new IOException("not connected");
        }
        client.write(data.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Override
    public boolean ready() {
        try {
            return client != null && client.available();
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public int receive(byte[] buffer, int off, int len) {
        try {
            if (!ready()) {
                return 0;
            }
            // The read is attempted only when bytes are already available, so an idle link returns
            // 0 instead of waiting.
            byte[] data = client.read(len);
            // Copies whatever read returned into buffer at off. The return value is that count.
            System.arraycopy(data, 0, buffer, off, data.length);
            return data.length;
        } catch (IOException e) {
            Log.exceptionLog(e);
            return -1;
        }
    }

    @Override
    public void reset() {
        try {
            // Reads and discards 4096-byte chunks until nothing is available.
            while (ready()) {
                client.read(4096);
            }
        } catch (IOException e) {
            Log.exceptionLog(e);
        }
    }

    @Override
    public void close() throws IOException {
        if (client != null) {
            client.close();
            // Setting client to null makes a later send throw "not connected" and makes ready
            // return false.
            client = null;
        }
    }
}
