package com.pax.poslink.proxy;

import com.pax.poslink.POSLinkCommon;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.ssl.Base64;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Relay for a terminal on a TCP link. The terminal's P00 names the host after the version: host FS port FS
 * base64 message. The message goes to the host over TLS; the host's answer goes back to the terminal as a framed
 * P01 (version FS base64 answer) on a new connection, and the terminal's next frame, from its flag to its LRC,
 * is returned.
 */
class TcpProxy implements Proxy {
    private final String destIP;
    private final int destPort;
    private final int timeout;

    TcpProxy(String destIP, int destPort, int timeout) {
        this.destIP = destIP;
        this.destPort = destPort;
        this.timeout = timeout > 0 ? timeout : 60000;
    }

    @Override
    public String proxyProcess(String request) {
        String[] fields = request.split("\u001c", -1);
        // setting poslink.proxy.host (host:port) sends every relay to that address instead
        String override = System.getProperty("poslink.proxy.host", "");
        if (fields.length >= 5 && !override.isEmpty()) {
            fields[2] = override.substring(0, override.lastIndexOf(':'));
            fields[3] = override.substring(override.lastIndexOf(':') + 1);
        }
        String answer;
        ProxyHostConnection host = new ProxyHostConnectionSSLChannel();
        try {
            StringBuffer sb = new StringBuffer();
            if (fields.length < 5
                    || host.connect(fields[2], Integer.parseInt(fields[3]), timeout).Code != ProcessTransResult.ProcessTransResultCode.OK
                    || host.send(new String(Base64.decode(fields[4], 0), StandardCharsets.ISO_8859_1), timeout) < 0
                    || host.recv(4096, timeout, sb) <= 0) {
                return "HOST_CONNECT_ERROR";
            }
            answer = sb.toString();
        } catch (IOException | RuntimeException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return "HOST_CONNECT_ERROR";
        } finally {
            host.disconnect();
        }
        try (Socket pos = new Socket()) {
            pos.connect(new InetSocketAddress(destIP, destPort), timeout);
            pos.setSoTimeout(timeout);
            OutputStream out = pos.getOutputStream();
            final InputStream in = pos.getInputStream();
            String body = "P01\u001c1.60\u001c"
                    + Base64.encodeToString(answer.getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP) + "\u0003";
            out.write(("\u0002" + body + POSLinkCommon.lrc(body)).getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            StringBuffer reply = new StringBuffer();
            int ret = ProxyPosConnection.RecvHandler.doRecv(reply, timeout, new ProxyPosConnection.RecvHandlerExecutor() {
                @Override
                public int onDoRecv(byte[] tmpBuff, int size, int optTimeout) {
                    try {
                        return in.read(tmpBuff, 0, size);
                    } catch (IOException e) {
                        return -1;
                    }
                }
            });
            if (ret != 0) {
                return "POS_CONNECT_ERROR";
            }
            out.write(0x06);
            out.flush();
            return reply.toString();
        } catch (IOException | RuntimeException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return "POS_CONNECT_ERROR";
        }
    }
}
