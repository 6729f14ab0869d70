package com.pax.poslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pax.poslink.entity.UploadResult;
import com.pax.poslink.proxy.ProxyPosConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

import standin.CardTerminal;
import standin.RelayHost;

/** File upload in both framings, log upload and the host relay, through PosLink against the stand-in terminal. */
public class TerminalUploadRelayTest {

    private static PosLink posLink(CommSetting setting) {
        PosLink posLink = new PosLink();
        posLink.SetCommSetting(setting);
        return posLink;
    }

    /** Uploads a 7000-byte file; the result's message. */
    private static String upload(CommSetting setting, int transType) throws Exception {
        byte[] data = new byte[7000];
        new Random(7).nextBytes(data);
        File file = File.createTempFile("resource", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), data);
        PosLink posLink = posLink(setting);
        posLink.ManageRequest = new ManageRequest();
        posLink.ManageRequest.TransType = transType;
        posLink.ManageRequest.FilePath = file.getPath();
        posLink.ManageRequest.FileType = "1";
        ProcessTransResult result = posLink.ProcessTrans();
        assertEquals(result.Msg, ProcessTransResult.ProcessTransResultCode.OK, result.Code);
        assertEquals("000000", posLink.ManageResponse.ResultCode);
        assertEquals("RECEIVED 7000 BYTES", posLink.ManageResponse.ResultTxt);
        return result.Msg;
    }

    /** A link to a new terminal answering the protocol query with protocol. */
    private static CommSetting link(String type, boolean http, String protocol) throws Exception {
        return LinksTest.link(type, CardTerminal.start(0, false, http, protocol));
    }

    /** Over a Casio serial cable to a new terminal answering the protocol query with protocol. */
    private static String uploadOverCable(String protocol, int transType) throws Exception {
        System.setProperty("standin.cable", "127.0.0.1:" + CardTerminal.start(0, false, false, protocol));
        Thread thread = Thread.currentThread();
        ClassLoader original = thread.getContextClassLoader();
        // one of the two Casio libraries, as on such a device
        thread.setContextClassLoader(new ClassLoader(original) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("jp.co.casio.vx.")) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        });
        try {
            CommSetting setting = LinksTest.link("UART", 0);
            setting.setSerialPort("COM1");
            setting.setBaudRate("115200");
            return upload(setting, transType);
        } finally {
            thread.setContextClassLoader(original);
            System.clearProperty("standin.cable");
        }
    }

    // 4000 base64 characters a PJ chunk: 3000 bytes, as a classic chunk, so three chunks whose offsets the terminal
    // checks; the JSON reply's message becomes the result's, where the classic reply leaves SUCC

    @Test
    public void fileGoesInPjFramesOverTcp() throws Exception {
        assertEquals("RECEIVED 7000 BYTES", upload(link("TCP", false, "PJ,4000"), 43));
    }

    @Test
    public void fileGoesInClassicFramesOverTcpToATerminalThatAnswersTheHandshakeWithEot() throws Exception {
        assertEquals("SUCC", upload(link("TCP", false, null), 9));
    }

    @Test
    public void fileGoesAsPjJsonOverHttp() throws Exception {
        assertEquals("RECEIVED 7000 BYTES", upload(link("HTTP", true, "PJ,4000"), 43));
    }

    @Test
    public void fileGoesInClassicFramesOverHttp() throws Exception {
        assertEquals("SUCC", upload(link("HTTP", true, ""), 9));
    }

    @Test
    public void fileGoesInPjFramesOverTheCable() throws Exception {
        assertEquals("RECEIVED 7000 BYTES", uploadOverCable("PJ,4000", 43));
    }

    @Test
    public void fileGoesInClassicFramesOverTheCable() throws Exception {
        assertEquals("SUCC", uploadOverCable("", 9));
    }

    @Test
    public void terminalLogsUpload() throws Exception {
        UploadResult result = posLink(link("TCP", false, null)).uploadLog(new String[]{"APP"});
        assertTrue(result.isSuccessful);
        assertEquals("0", result.terminalUploadErrorCode);
    }

    @Test
    public void paymentIsAuthorizedThroughTheRelayToTheHostTheTerminalNames() throws Exception {
        System.setProperty("poslink.proxy.host", "127.0.0.1:" + RelayHost.start());
        System.setProperty("javax.net.ssl.trustStore", RelayHost.keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", RelayHost.PASSWORD);
        try {
            PosLink posLink = posLink(link("TCP", false, null));
            posLink.PaymentRequest = new PaymentRequest();
            posLink.PaymentRequest.TenderType = 1;
            posLink.PaymentRequest.TransType = 2;
            posLink.PaymentRequest.Amount = "1250";
            posLink.PaymentRequest.ECRRefNum = "1";
            posLink.PaymentRequest.ExtData = "<GatewayID>t.payhost.example</GatewayID>";
            ProcessTransResult result = posLink.ProcessTrans();
            assertEquals(result.Msg, ProcessTransResult.ProcessTransResultCode.OK, result.Code);
            assertEquals("000000", posLink.PaymentResponse.ResultCode);
            assertEquals("1250", posLink.PaymentResponse.ApprovedAmount);
        } finally {
            System.clearProperty("poslink.proxy.host");
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }

    @Test
    public void aReadWithNoBytesInsideAFrameAddsNothingToIt() {
        // the POS's reply to the relay, read a byte at a time; two reads time out with nothing
        final String[] reads = {"\u0002", "P", "", "0", "2", "\u0003", "", "\u0001"};
        final int[] next = {0};
        StringBuffer frame = new StringBuffer();
        int ret = ProxyPosConnection.RecvHandler.doRecv(frame, 1000, (buffer, size, timeout) -> {
            String read = reads[next[0]++];
            if (!read.isEmpty()) {
                buffer[0] = (byte) read.charAt(0);
            }
            return read.length();
        });
        assertEquals(0, ret);
        assertEquals("P02\u0003\u0001", frame.toString());
    }
}
