/*
 * Implements send, ready, receive, reset and close over an input stream, an output stream and the
 * object that owns them. A subclass's connect calls attach once the link is open. Until then, and
 * again after close, the streams are null: send throws, ready is false and receive returns 0.
 */
package com.pax.poslink.network;

import com.pax.poslink.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The part of a link that is only its two streams: the link's connect() opens them with attach().
 */
abstract class StreamConnection implements IConnection {
    private Closeable link;
    private InputStream in;
    private OutputStream out;

    /**
     * link is what close shuts down, in and out are what the IConnection methods use.
     */
    protected void attach(Closeable link, InputStream in, OutputStream out) {
        this.link = link;
        this.in = in;
        this.out = out;
    }

    @Override
    public void send(String data) throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        out.write(data.getBytes(StandardCharsets.ISO_8859_1));
        // Flushes so that each frame leaves at once.
        out.flush();
    }

    @Override
    public boolean ready() {
        try {
            return in != null && in.available() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public int receive(byte[] buffer, int off, int len) {
        try {
            // Reads at most what is already available, so receive never blocks. With 10 bytes
            // waiting and len 1024, it returns 10.
            int available = in == null ? 0 : in.available();
            if (available <= 0) {
                return 0;
            }
            return in.read(buffer, off, Math.min(len, available));
        } catch (IOException e) {
            Log.exceptionLog(e);
            return -1;
        }
    }

    @Override
    public void reset() {
        try {
            while (in != null && in.available() > 0) {
                // skip may pass over fewer bytes than requested, so the loop repeats until nothing
                // is left.
                in.skip(in.available());
            }
        } catch (IOException e) {
            Log.exceptionLog(e);
        }
    }

    @Override
    public void close() throws IOException {
        if (link != null) {
            link.close();
            // Clears all three references so that a closed link behaves like one that never
            // connected.
            attach(null, null, null);
        }
    }
}
