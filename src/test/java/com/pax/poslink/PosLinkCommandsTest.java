package com.pax.poslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.pax.poslink.ProcessTransResult.ProcessTransResultCode;
import com.pax.poslink.util.LogStaticWrapper;

import standin.CardTerminal;

/** The commands beyond payment, batch and report, through PosLink against the stand-in terminal. */
public class PosLinkCommandsTest {
    private static final char FS = 0x1c;
    private static int port;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startTerminal() throws Exception {
        port = CardTerminal.start(0);
    }

    private static PosLink link() {
        CommSetting setting = new CommSetting();
        setting.setType("TCP");
        setting.setDestIP("127.0.0.1");
        setting.setDestPort(String.valueOf(port));
        setting.setTimeOut("60000");
        PosLink link = new PosLink();
        link.SetCommSetting(setting);
        return link;
    }

    private static ManageRequest setVar(String name, String value) {
        ManageRequest request = new ManageRequest();
        request.TransType = 3;
        request.VarName = name;
        request.VarValue = value;
        return request;
    }

    private static ManageRequest getVar(String name, String name1) {
        ManageRequest request = new ManageRequest();
        request.TransType = 2;
        request.VarName = name;
        request.VarName1 = name1;
        return request;
    }

    @Test
    public void manageCommandsReadBackVariablesPressTheFirstButtonAndSaveTheSignature() throws Exception {
        PosLink link = link();
        link.ManageRequest = setVar("tipmode", "2");
        assertEquals(ProcessTransResultCode.OK, link.ProcessTrans().Code);
        assertEquals("000000", link.ManageResponse.ResultCode);

        link.ManageRequest = getVar("tipmode", "unset");
        assertEquals(ProcessTransResultCode.OK, link.ProcessTrans().Code);
        assertEquals("2", link.ManageResponse.VarValue);
        assertEquals("", link.ManageResponse.VarValue1);

        ManageRequest dialog = new ManageRequest();
        dialog.TransType = 4;
        dialog.Title = "Receipt?";
        dialog.Button1 = "YES";
        dialog.Button2 = "NO";
        link.ManageRequest = dialog;
        assertEquals(ProcessTransResultCode.OK, link.ProcessTrans().Code);
        assertEquals("1", link.ManageResponse.ButtonNum);

        ManageRequest signature = new ManageRequest();
        signature.TransType = 5;
        signature.SigSavePath = "sig/last.txt";
        link.appDataFolder = folder.getRoot().getPath();
        link.ManageRequest = signature;
        assertEquals(ProcessTransResultCode.OK, link.ProcessTrans().Code);
        assertTrue(link.ManageResponse.SignData, link.ManageResponse.SignData.matches("(\\d+,\\d+\\^)+"));
        byte[] saved = Files.readAllBytes(new File(folder.getRoot(), "sig/last.txt").toPath());
        assertEquals(link.ManageResponse.SignData, new String(saved, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void multipleCommandsPairEachReplyWithItsRequestWhenOneIsLeftOut() {
        ManageRequest upload = new ManageRequest();
        upload.TransType = 43;
        upload.FilePath = "resource.zip";
        PayloadRequest payload = new PayloadRequest();
        // long enough to need a second packet
        payload.Payload = String.join("", java.util.Collections.nCopies(400, "0123456789"));
        MultipleCommandsRequest request = new MultipleCommandsRequest();
        request.requests.addAll(Arrays.asList(setVar("volume", "7"), upload, getVar("volume", ""), payload));
        PosLink link = link();
        link.MultipleCommandsRequest = request;

        assertEquals(ProcessTransResultCode.OK, link.ProcessTrans().Code);
        MultipleCommandsResponse response = link.MultipleCommandsResponse;
        assertEquals("000000", response.ResultCode);
        assertEquals(4, response.responses.size());
        assertEquals("000000", ((ManageResponse) response.responses.get(0)).ResultCode);
        assertNull(response.responses.get(1));
        assertEquals("7", ((ManageResponse) response.responses.get(2)).VarValue);
        assertEquals(payload.Payload, ((PayloadResponse) response.responses.get(3)).Payload);
    }

    @Test
    public void multipleCommandsPacketsKeepToTheMaximumLength() {
        MultipleCommandsRequest request = new MultipleCommandsRequest();
        for (int length : new int[] {450, 450, 450, 1500}) {
            PayloadRequest payload = new PayloadRequest();
            payload.Payload = String.join("", java.util.Collections.nCopies(length / 10, "0123456789"));
            request.requests.add(payload);
        }
        ArrayList<String> packets = new ArrayList<>();

        assertEquals(0, MultipleCommandsPacker.packMultipleCommands(request, packets, LogStaticWrapper.getLog()));
        for (String packet : packets) {
            // STX, the more-follows flag and FS, in the first packet M00 FS 1.60; ETX and LRC at the end
            String data = packet.substring(3, packet.length() - 2).replace("M00" + FS + "1.60", "");
            // 3000 over TCP, besides the FS in front of the data
            assertTrue(data.length() + " characters", data.length() <= 3001);
        }
        assertEquals(2, packets.size());
    }

    @Test
    public void multipleCommandsWithARequestThatCannotBePackedSendNothing() {
        PaymentRequest noTender = new PaymentRequest();
        noTender.TransType = 2;
        MultipleCommandsRequest request = new MultipleCommandsRequest();
        request.requests.addAll(Arrays.asList(setVar("contrast", "3"), noTender));
        PosLink link = link();
        link.MultipleCommandsRequest = request;

        ProcessTransResult result = link.ProcessTrans();
        assertEquals(ProcessTransResultCode.ERROR, result.Code);
        assertTrue(result.Msg, result.Msg.startsWith("PACK ERROR"));
        assertNull(link.MultipleCommandsResponse);
    }

    @Test
    public void serverIpOfAHostNameThatDoesNotResolveIsEmpty() {
        assertEquals("", link().getServerIP("nosuchhost.invalid"));
    }

    @Test
    public void payloadComesBackAsSent() {
        PosLink link = link();
        link.PayloadRequest = new PayloadRequest();
        link.PayloadRequest.Payload = "Gr\u00fc\u00dfe \u20ac5";

        assertEquals(ProcessTransResultCode.OK, link.ProcessTrans().Code);
        assertEquals("000000", link.PayloadResponse.ResultCode);
        assertEquals("Gr\u00fc\u00dfe \u20ac5", link.PayloadResponse.Payload);
    }

    @Test
    public void customFormAnswersItsFields() {
        PosLink link = link();
        link.CustomFormRequest = new CustomFormRequest();
        link.CustomFormRequest.FormName = "survey";
        link.CustomFormRequest.TimeOut = "300";
        link.CustomFormRequest.FormData = "NAME=\u001fVISITS=1";

        assertEquals(ProcessTransResultCode.OK, link.ProcessTrans().Code);
        assertEquals("000000", link.CustomFormResponse.ResultCode);
        assertEquals("NAME=\u001fVISITS=1", link.CustomFormResponse.FormData);
    }

    /** STX body ETX LRC, the LRC being the XOR of body and ETX. */
    private static String frame(String body) {
        char lrc = 0;
        for (char c : (body + '\u0003').toCharArray()) {
            lrc ^= c;
        }
        return '\u0002' + body + '\u0003' + lrc;
    }

    @Test
    public void rawFramesGiveBackEachRawReply() {
        PosLink link = link();
        ProcessTransResult result = link.ProcessTrans(Arrays.asList(
                frame("A04" + FS + "1.60" + FS + FS + "brightness" + FS + "5"),
                frame("A02" + FS + "1.60" + FS + FS + "brightness")));

        assertEquals(ProcessTransResultCode.OK, result.Code);
        assertEquals(2, result.Responses.size());
        assertEquals(result.Response, result.Responses.get(0));
        assertEquals(frame("0" + FS + "A03" + FS + "1.60" + FS + "000000" + FS + "OK" + FS + "5"), result.Responses.get(1));
    }
}
