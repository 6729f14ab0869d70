package com.pax.poslink;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PaymentApp;
import standin.PaymentAppInstaller;

/** A payment through the payment app on the same terminal (CommSetting "AIDL"). */
@RunWith(RobolectricTestRunner.class)
public class PosLinkAIDLTest {
    private static final String APP = "com.pax.us.pay.std.broadpos";

    /**
     * Each call gives a new PosLink with its own CommSetting and PaymentRequest, so tests never
     * share request state.
     */
    private static PosLink sale(String amount) {
        PosLink posLink = new PosLink(RuntimeEnvironment.getApplication());
        CommSetting setting = new CommSetting();
        setting.setType("AIDL");
        setting.setTimeOut("60000");
        posLink.SetCommSetting(setting);
        posLink.PaymentRequest = new PaymentRequest();
        posLink.PaymentRequest.TenderType = 1;
        posLink.PaymentRequest.TransType = 2;
        posLink.PaymentRequest.Amount = amount;
        posLink.PaymentRequest.ECRRefNum = "7";
        return posLink;
    }

    private static PosLink cancelDuringCardRead() throws InterruptedException {
        final PosLink posLink = sale("1250");
        // ProcessTrans blocks until the app replies, so it runs on its own thread while this one
        // cancels.
        Thread trans = new Thread(posLink::ProcessTrans);
        trans.start();
        // Cancelling again on each pass until the thread ends keeps a cancel pending whenever the
        // transaction can take it; join(100) caps each wait at 100 ms.
        while (trans.isAlive()) {
            posLink.CancelTrans();
            trans.join(100);
        }
        return posLink;
    }

    @Test
    public void saleIsApprovedByThePaymentApp() {
        PaymentAppInstaller.install(APP, PaymentApp.ACTION_POSLINK, PaymentApp.PosLinkService.class);
        PosLink posLink = sale("1250");

        ProcessTransResult result = posLink.ProcessTrans();

        // result.Msg is the assertion message, so a failed code shows PosLink's own error text.
        assertEquals(result.Msg, ProcessTransResult.ProcessTransResultCode.OK, result.Code);
        assertEquals("000000", posLink.PaymentResponse.ResultCode);
        assertEquals("1250", posLink.PaymentResponse.ApprovedAmount);
        assertEquals("1111", posLink.PaymentResponse.BogusAccountNum);
    }

    @Test
    public void cancelAbortsTheSaleThroughTheBridge() throws InterruptedException {
        PaymentAppInstaller.install(APP, PaymentApp.ACTION_POSLINK, PaymentApp.PosLinkService.class);

        assertEquals("100002", cancelDuringCardRead().PaymentResponse.ResultCode);
    }

    @Test
    public void cancelGoesThroughTheMessengerServiceOfAnAppBeforeVersion1() throws InterruptedException {
        PaymentAppInstaller.install(APP, PaymentApp.ACTION_POSLINK, PaymentApp.PosLinkService.class,
                PaymentApp.ACTION_MESSENGER, PaymentApp.MessengerService.class);
        // Reporting an app version below 1 is what, per this test, sends the cancel through the
        // messenger service installed alongside.
        PaymentApp.version = 0;

        assertEquals("100002", cancelDuringCardRead().PaymentResponse.ResultCode);
    }

    @Test
    public void twoPaymentAppsAreRefusedUnlessTheRuleLeavesOne() {
        PaymentAppInstaller.install(APP, PaymentApp.ACTION_POSLINK, PaymentApp.PosLinkService.class);
        PaymentAppInstaller.install("com.pax.us.pay.std.broadpos.p2pe", PaymentApp.ACTION_POSLINK, PaymentApp.class);
        // outside full integration the P2PE and full-integration apps give way to the other one
        ProcessTransResult result = sale("1250").ProcessTrans();
        assertEquals(result.Msg, ProcessTransResult.ProcessTransResultCode.OK, result.Code);

        // A third app under yet another package is installed in addition to the two already
        // present.
        PaymentAppInstaller.install("com.pax.us.pay.std.vantiv", PaymentApp.ACTION_POSLINK, PaymentApp.PosLinkService.class);
        result = sale("1250").ProcessTrans();
        // With two apps still eligible, ProcessTrans refuses with this message instead of picking
        // one.
        assertEquals("ERROR:MULTIPLE BROADPOS NOT ALLOWED", result.Msg);
    }
}
