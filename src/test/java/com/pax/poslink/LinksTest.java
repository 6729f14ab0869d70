/*
 * Each test starts a CardTerminal on a free loopback port and runs PosLink requests against it
 * over SSL, HTTP, HTTPS or a UART serial link. It then checks the approved sale, the status
 * reports and the batch close count. DeviceLinksTest shares link, sale and batchClose. Class setup
 * points the JSSE trust-store properties at the terminal's certificate store, and class teardown
 * clears them. Serial tests route the port through the cable system property and hide one of two
 * serial libraries by package prefix. Other tests feed a serial port raw bytes from a plain
 * socket, or use a silent listener to force a timeout.
 */
package com.pax.poslink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pax.poslink.uart.UartConnection;

import standin.CardTerminal;

/** A sale (and a batch close) through PosLink over each link beside TCP, against the stand-in terminal. */
public class LinksTest {
    /**
     * The three JSSE trust-store properties, index-aligned with the values set in
     * trustTheTerminal.
     */
    private static final String[] TRUST = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
            "javax.net.ssl.trustStoreType"};

    @BeforeClass
    public static void trustTheTerminal() throws Exception {
        // The store path, its password and its type, in TRUST's order.
        String[] values = {CardTerminal.certificateStore().toString(), "standin", "PKCS12"};
        for (int i = 0; i < TRUST.length; i++) {
            System.setProperty(TRUST[i], values[i]);
        }
    }

    @AfterClass
    public static void forgetTheTerminal() {
        // Cleared so that later classes in the same JVM do not inherit this trust store.
        for (String key : TRUST) {
            System.clearProperty(key);
        }
    }

    /**
     * The destination is loopback, with the port as text and a timeout of 30000. Port 0 serves
     * links that reach the terminal another way, through the cable property.
     */
    static CommSetting link(String type, int port) {
        CommSetting setting = new CommSetting();
        setting.setType(type);
        setting.setDestIP("127.0.0.1");
        setting.setDestPort(String.valueOf(port));
        setting.setTimeOut("30000");
        return setting;
    }

    /** A credit sale of 12.50 whose status reports go to statuses; asserts it is approved. */
    static void sale(PosLink posLink, List<Integer> statuses) {
        PaymentRequest request = new PaymentRequest();
        request.TenderType = 1;
        request.TransType = 2;
        // 1250 is 12.50 in cents, and the approved amount must come back as the same text.
        request.Amount = "1250";
        request.ECRRefNum = "1";
        // This asks for status reports; each one reaches the listener and lands in statuses.
        request.ExtData = "<ReportStatus>1</ReportStatus>";
        posLink.PaymentRequest = request;
        posLink.setReportStatusListener(statuses::add);
        ProcessTransResult result = posLink.ProcessTrans();
        // The result message becomes the failure text, so a refused sale shows why it was refused.
        assertEquals(result.Msg, ProcessTransResult.ProcessTransResultCode.OK, result.Code);
        assertEquals("000000", posLink.PaymentResponse.ResultCode);
        assertEquals("1250", posLink.PaymentResponse.ApprovedAmount);
    }

    /** Closes the batch; asserts it counts credit sales. */
    static void batchClose(PosLink posLink, String creditCount) {
        // Clearing the payment request leaves the BatchRequest as the only request set on this
        // PosLink, which the sale has already used.
        posLink.PaymentRequest = null;
        BatchRequest request = new BatchRequest();
        request.TransType = 1;
        posLink.BatchRequest = request;
        ProcessTransResult result = posLink.ProcessTrans();
        assertEquals(result.Msg, ProcessTransResult.ProcessTransResultCode.OK, result.Code);
        assertEquals("000000", posLink.BatchResponse.ResultCode);
        assertEquals(creditCount, posLink.BatchResponse.CreditCount);
    }

    private static void saleWithStatusesAndBatchClose(String type, boolean tls, boolean http) throws Exception {
        PosLink posLink = new PosLink();
        // start(0, tls, http) picks the terminal's transport and returns its port, which becomes
        // the destination.
        posLink.SetCommSetting(link(type, CardTerminal.start(0, tls, http)));
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        sale(posLink, statuses);
        // The reports must arrive exactly as 0 then 3, with no others; the copy-on-write list
        // accepts additions from any thread.
        assertEquals(List.of(0, 3), statuses);
        batchClose(posLink, "1");
    }

    @Test
    public void saleOverSsl() throws Exception {
        saleWithStatusesAndBatchClose("SSL", true, false);
    }

    @Test
    public void saleOverHttpWithStatusReportsInTheirOwnResponses() throws Exception {
        saleWithStatusesAndBatchClose("HTTP", false, true);
    }

    @Test
    public void saleOverHttps() throws Exception {
        saleWithStatusesAndBatchClose("HTTPS", true, true);
    }

    /** The Casio serial library of one model only, as on such a device. */
    private static void overCasioCable(String hiddenModel, Runnable job) throws Exception {
        System.setProperty("standin.cable", "127.0.0.1:" + CardTerminal.start(0));
        Thread thread = Thread.currentThread();
        ClassLoader original = thread.getContextClassLoader();
        // Classes whose names start with the hidden prefix fail to load through this context
        // loader, so only the other serial library is found.
        thread.setContextClassLoader(new ClassLoader(original) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith(hiddenModel)) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        });
        try {
            job.run();
        } finally {
            // Restored even when the job fails, so later tests see both libraries again, as the
            // test that expects both to be refused needs.
            thread.setContextClassLoader(original);
            System.clearProperty("standin.cable");
        }
    }

    /**
     * Serial port COM1 at 115200; the destination port stays 0 because the cable property carries
     * the address.
     */
    private static PosLink uart() {
        PosLink posLink = new PosLink();
        CommSetting setting = link("UART", 0);
        setting.setSerialPort("COM1");
        setting.setBaudRate("115200");
        posLink.SetCommSetting(setting);
        return posLink;
    }

    @Test
    public void saleAndBatchCloseOverTheVr100Cable() throws Exception {
        // With the first prefix hidden, the remaining library must carry a sale and a batch close
        // that counts one credit.
        overCasioCable("jp.co.casio.vx.", () -> {
            PosLink posLink = uart();
            sale(posLink, new CopyOnWriteArrayList<>());
            batchClose(posLink, "1");
        });
    }

    @Test
    public void saleOverTheVr7000Cable() throws Exception {
        overCasioCable("jp.co.casio.caios.", () -> sale(uart(), new CopyOnWriteArrayList<>()));
    }

    /**
     * Without a loader swap, both libraries are visible, and ProcessTrans must end with this
     * message.
     */
    @Test
    public void bothCasioLibrariesAreRefused() {
        PosLink posLink = uart();
        posLink.PaymentRequest = new PaymentRequest();
        posLink.PaymentRequest.TenderType = 1;
        posLink.PaymentRequest.TransType = 2;
        assertEquals("Loaded Multiple External UART Jar", posLink.ProcessTrans().Msg);
    }

    @Test
    public void casioPortsWithoutABaudRateDoNotConnect() throws Exception {
        for (String hiddenModel : new String[] {"jp.co.casio.vx.", "jp.co.casio.caios."}) {
            overCasioCable(hiddenModel, () -> {
                PosLink posLink = uart();
                // An empty baud rate must fail the connect under either library. The prefix is the
                // assertion message, so a failure names which library it was.
                posLink.GetCommSetting().setBaudRate("");
                posLink.PaymentRequest = new PaymentRequest();
                posLink.PaymentRequest.TenderType = 1;
                posLink.PaymentRequest.TransType = 2;
                posLink.PaymentRequest.Amount = "100";
                assertEquals(hiddenModel, "POSLINK COMMUNICATION ERROR: CONNECT ERROR", posLink.ProcessTrans().Msg);
            });
        }
    }

    /** A line end that sends each connection its bytes at once and then keeps it open. */
    private static ServerSocket lineSending(byte[]... perConnection) throws Exception {
        // Port 0 picks a free loopback port, and 50 is the accept backlog.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            List<Socket> open = new CopyOnWriteArrayList<>();
            try {
                // There is one accept per byte array, in order, and each socket is kept in open so
                // that nothing closes it.
                for (byte[] bytes : perConnection) {
                    Socket s = server.accept();
                    open.add(s);
                    s.getOutputStream().write(bytes);
                }
                server.accept(); // holds the connections until the line is closed
            } catch (Exception e) {
                // closed
            }
        });
        // Daemon, so the blocked accept never keeps the JVM alive.
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** The Casio port opened on the line, once its first bytes have arrived. */
    private static UartConnection openOn(UartConnection cable, ServerSocket line) {
        System.setProperty("standin.cable", "127.0.0.1:" + line.getLocalPort());
        // open returns 0 on success, and the 200 ms sleep lets the sent bytes arrive before any
        // read.
        assertEquals(0, cable.open());
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return cable;
    }

    @Test
    public void aLongSerialReadTakesTheBytesThePortKeptAndTheRest() throws Exception {
        byte[] sent = new byte[1500];
        for (int i = 0; i < sent.length; i++) {
            // The letters A to Z repeat, e.g. index 27 holds 'B'.
            sent[i] = (byte) ('A' + i % 26);
        }
        try (ServerSocket line = lineSending(sent)) {
            overCasioCable("jp.co.casio.vx.", () -> {
                UartConnection cable = openOn(new UartConnection("COM1", "115200"), line);
                byte[] first = new byte[1];
                byte[] rest = new byte[1400];
                assertEquals(1, cable.syncRead(first, 1, 2000));
                // After one byte, 1400 more must come in a single read, matching bytes 1 through
                // 1400 of what was sent; the last 99 stay unread.
                assertEquals(1400, cable.syncRead(rest, 1400, 2000));
                cable.close();
                assertArrayEquals(Arrays.copyOfRange(sent, 1, 1401), rest);
            });
        }
    }

    @Test
    public void aReopenedCasioPortReadsOnlyNewBytes() throws Exception {
        for (String hiddenModel : new String[] {"jp.co.casio.vx.", "jp.co.casio.caios."}) {
            // The first connection gets ABCDEFGHIJ, and the reopened port's connection gets XYZ.
            try (ServerSocket line = lineSending("ABCDEFGHIJ".getBytes(StandardCharsets.US_ASCII),
                    "XYZ".getBytes(StandardCharsets.US_ASCII))) {
                overCasioCable(hiddenModel, () -> {
                    UartConnection cable = openOn(new UartConnection("COM1", "115200"), line);
                    byte[] read = new byte[3];
                    assertEquals(1, cable.syncRead(read, 1, 2000));
                    cable.close();
                    openOn(cable, line);
                    // After one byte of the first ten is read, the reopened port must read XYZ,
                    // not the leftover BCD.
                    assertEquals(3, cable.syncRead(read, 3, 2000));
                    cable.close();
                    assertEquals(hiddenModel, "XYZ", new String(read, StandardCharsets.US_ASCII));
                });
            }
        }
    }

    /** A terminal that takes the request (acknowledging a bare frame) and never answers: the wait ends as a timeout. */
    @Test
    public void silentTerminalTimesOut() throws Exception {
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = silent.accept();
                    InputStream in = s.getInputStream();
                    // A frame from STX 0x02 to ETX 0x03 gets the ACK 0x06 and no answer. Any other
                    // first byte, such as the start of an HTTP request line, gets nothing.
                    if (in.read() == 0x02) {
                        while (in.read() != 0x03) {
                        }
                        s.getOutputStream().write(0x06);
                    }
                }
            } catch (Exception e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
        for (String type : new String[] {"TCP", "HTTP"}) {
            PosLink posLink = new PosLink();
            CommSetting setting = link(type, silent.getLocalPort());
            // A 1500 timeout keeps the wait short, and both link types must end with the same
            // timeout message.
            setting.setTimeOut("1500");
            posLink.SetCommSetting(setting);
            PaymentRequest request = new PaymentRequest();
            request.TenderType = 1;
            request.TransType = 2;
            request.Amount = "100";
            posLink.PaymentRequest = request;
            assertEquals(type, "POSLINK TIMEOUT: RECV DATA TIMEOUT", posLink.ProcessTrans().Msg);
        }
        // Closing the socket makes accept throw, which ends the listener thread.
        silent.close();
    }
}
