package com.pax.poslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

/** The frames the terminal jobs send and the replies they read back. */
public class PackUnpackTest {
    private static final char FS = 0x1c;
    private static final char US = 0x1f;

    /** STX body ETX LRC, the LRC being the XOR of body and ETX. */
    private static String frame(String body) {
        char lrc = 0;
        for (char c : (body + '\u0003').toCharArray()) {
            lrc ^= c;
        }
        return '\u0002' + body + '\u0003' + lrc;
    }

    private static String join(char sep, String... parts) {
        return String.join(String.valueOf(sep), parts);
    }

    @Test
    public void paymentSalePacksTenderCommandAmountsAndExtData() {
        PaymentRequest request = new PaymentRequest();
        request.TenderType = 1;
        request.TransType = 2;
        request.Amount = "1250";
        request.TipAmt = "200";
        request.ECRRefNum = "000042";
        request.ExtData = "<SignatureCapture>1</SignatureCapture><ReportStatus>1</ReportStatus>";
        ArrayList<String> out = new ArrayList<>();

        assertEquals(0, PaymentPacker.buildMessages(request, out));
        String sent = out.get(0);
        String body = sent.substring(1, sent.length() - 2);
        assertEquals(frame(body), sent);
        String[] fields = body.split(String.valueOf(FS), -1);
        assertEquals("T00", fields[0]);
        assertEquals("1.60", fields[1]);
        assertEquals("02", fields[2]);
        assertEquals(join(US, "1250", "200"), fields[3]);
        assertTrue(fields[5].startsWith("000042"));
        assertTrue(body.contains("SIGN=1" + US + "REPORTSTATUS=1"));
    }

    @Test
    public void paymentWithoutTenderOrWithUnknownTransTypeIsRefused() {
        PaymentRequest request = new PaymentRequest();
        request.TransType = 2;
        assertEquals(-1001, PaymentPacker.buildMessages(request, new ArrayList<>()));
        request.TenderType = 2;
        request.TransType = 99;
        assertEquals(-1004, PaymentPacker.buildMessages(request, new ArrayList<>()));
    }

    @Test
    public void batchReportAndManageRequestsPackToTheirCommands() {
        BatchRequest batch = new BatchRequest();
        batch.TransType = 1;
        batch.EDCType = 0;
        ArrayList<String> out = new ArrayList<>();
        assertEquals(0, BatchPacker.packBatch(batch, out));
        assertEquals(frame("B00" + FS + "1.60" + FS + FS), out.get(0));

        ReportRequest report = new ReportRequest();
        report.TransType = 4;
        report.EDCType = 0;
        report.RefNum = "17";
        out.clear();
        assertEquals(0, ReportPacker.packReport(report, out));
        assertEquals(frame(join(FS, "R02", "1.60", "00", "", "", "", "17", "", "", "")), out.get(0));

        ManageRequest manage = new ManageRequest();
        manage.TransType = 2;
        manage.EDCType = 1;
        manage.VarName = "tipmode";
        out.clear();
        assertEquals(0, ManageMessagePacker.packManage(manage, out));
        assertEquals(frame(join(FS, "A02", "1.60", "01", "tipmode", "", "", "", "", "")), out.get(0));
    }

    @Test
    public void saleReplyUnpacksIntoPaymentResponse() {
        String[] reply = {"T01", "1.60", "000000", "OK", join(US, "00", "APPROVED", "A12345", "000123"), "02",
                join(US, "1450", "0", "200"), join(US, "1111", "1", "1229", "", "", "", "2", "JOHN DOE"),
                join(US, "17", "000042", "20261218103000"), "", "", "", "TABLE=5" + US + "HOSTECHO=x"};
        PaymentResponse response = new PaymentResponse();

        assertEquals(0, new PaymentResponseUnpacker().unpack(1, reply, response, 1));
        assertEquals("000000", response.ResultCode);
        assertEquals("A12345", response.AuthCode);
        assertEquals("000123", response.HostCode);
        assertEquals("1450", response.ApprovedAmount);
        assertEquals("1450", response.RequestedAmount);
        assertEquals("1111", response.BogusAccountNum);
        assertEquals("MASTERCARD", response.CardType);
        assertEquals("17", response.RefNum);
        assertEquals("20261218103000", response.Timestamp);
        assertEquals("5", response.Restaurant.TableNumber);
        assertTrue(response.ExtData, response.ExtData.contains("<PLEntryMode>1</PLEntryMode>"));
        assertTrue(response.ExtData.contains("<TipAmount>200</TipAmount>"));
        assertTrue(response.ExtData.contains("<PLNameOnCard>JOHN DOE</PLNameOnCard>"));
        assertTrue(response.ExtData.contains("<HOSTECHO>x</HOSTECHO>"));
    }

    @Test
    public void paymentReplyWithCardTypeOutsideTheTableIsAnUnpackError() {
        String[] reply = {"T01", "1.60", "000000", "OK", "", "02", "100", join(US, "1111", "1", "", "", "", "", "18")};
        assertEquals(-1, new PaymentResponseUnpacker().unpack(1, reply, new PaymentResponse(), 1));
    }

    @Test
    public void paymentReplyWithCardTypeCodeZeroIsOther() {
        String[] reply = {"T01", "1.60", "000000", "OK", "", "02", "100", join(US, "1111", "1", "", "", "", "", "0")};
        PaymentResponse response = new PaymentResponse();

        assertEquals(0, new PaymentResponseUnpacker().unpack(1, reply, response, 1));
        assertEquals("OTHER", response.CardType);
    }

    @Test
    public void batchCloseReplyUnpacksCountsAndTotals() {
        String[] reply = {"B01", "1.60", "000000", "OK", join(US, "00", "BATCH CLOSED", "B00007", "", "", "7"),
                "2=0=0=0=0=0=0", "2450=0=0=0=0=0=0", "20261218110000", "T1", "M1", "HOSTECHO=y"};
        BatchResponse response = new BatchResponse();

        assertEquals(0, new BatchUnpacker().unpackBatch(1, reply, response));
        assertEquals("B00007", response.AuthCode);
        assertEquals("7", response.BatchNum);
        assertEquals("2", response.CreditCount);
        assertEquals("2450", response.CreditAmount);
        assertEquals("0", response.CHECKAmount);
        assertEquals("20261218110000", response.Timestamp);
        assertEquals("<HOSTECHO>y</HOSTECHO>", response.ExtData);
    }

    @Test
    public void detailReportReplyUnpacksTheRecord() {
        String[] reply = {"R03", "1.60", "000000", "OK", "3", "2", join(US, "00", "APPROVED", "A77777", "000555"),
                "01", "02", "", join(US, "1250"), join(US, "1111", "1", "1229", "", "", "", "1"),
                join(US, "18", "000043", "20261218104500"), "", "", "", ""};
        ReportResponse response = new ReportResponse();

        assertEquals(0, new ReportUnpacker().unpackReport(3, reply, response, 0));
        assertEquals("3", response.TotalRecord);
        assertEquals("A77777", response.AuthCode);
        assertEquals("18", response.RefNum);
        assertEquals("1250", response.ApprovedAmount);
        assertEquals("CREDIT", response.EDCType);
        assertEquals("SALE", response.PaymentType);
        assertEquals("VISA", response.CardType);
    }
}
