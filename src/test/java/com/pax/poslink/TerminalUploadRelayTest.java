package com.pax.poslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pax.poslink.entity.UploadResult;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

import standin.CardTerminal;
import standin.RelayHost;

/** File upload in both framings, log upload and the host relay, through PosLink against the stand-in terminal. */
public class TerminalUploadRelayTest {

    private static PosLink posLink(int port) {
        CommSetting setting = new CommSetting();
        setting.setType("TCP");
        setting.setDestIP("127.0.0.1");
        setting.setDestPort(String.valueOf(port));
        setting.setTimeOut("30000");
        PosLink posLink = new PosLink();
        posLink.SetCommSetting(setting);
        return posLink;
    }

    /** Uploads a 7000-byte file; the result's message. */
    private static String upload(int port, int transType) throws Exception {
        byte[] data = new byte[7000];
        new Random(7).nextBytes(data);
        File file = File.createTempFile("resource", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), data);
        PosLink posLink = posLink(port);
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

    @Test
    public void fileGoesInPjFramesToATerminalThatSpeaksThem() throws Exception {
        // 4000 base64 characters a chunk: 3000 bytes, so three chunks whose offsets the terminal checks
        // the JSON reply's message, where the classic reply leaves SUCC
        assertEquals("RECEIVED 7000 BYTES", upload(CardTerminal.start(0, "PJ,4000"), 43));
    }

    @Test
    public void fileGoesInClassicFramesToATerminalThatAnswersTheHandshakeWithEot() throws Exception {
        assertEquals("SUCC", upload(CardTerminal.start(0, null), 9));
    }

    @Test
    public void terminalLogsUpload() throws Exception {
        UploadResult result = posLink(CardTerminal.start(0)).uploadLog(new String[]{"APP"});
        assertTrue(result.isSuccessful);
        assertEquals("0", result.terminalUploadErrorCode);
    }

    @Test
    public void paymentIsAuthorizedThroughTheRelayToTheHostTheTerminalNames() throws Exception {
        System.setProperty("poslink.proxy.host", "127.0.0.1:" + RelayHost.start());
        System.setProperty("javax.net.ssl.trustStore", RelayHost.keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", RelayHost.PASSWORD);
        try {
            PosLink posLink = posLink(CardTerminal.start(0));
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
}
