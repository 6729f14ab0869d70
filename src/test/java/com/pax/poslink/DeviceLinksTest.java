/*
 * Each test starts a CardTerminal, puts its loopback address and port into the cable system
 * property, and sets up a PosLink on the Robolectric application with a Bluetooth or USB setting
 * from LinksTest.link. It then runs LinksTest's sale and batch close, expecting one credit. The
 * property is cleared in finally, so a failing test leaves no address for the next one. The
 * Bluetooth socket and device classes are replaced through the Robolectric shadows named in the
 * Config annotation.
 */
package com.pax.poslink;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CopyOnWriteArrayList;

import standin.CardTerminal;
import standin.TerminalBluetoothSocket;

import static org.robolectric.Shadows.shadowOf;

/**
 * A sale and a batch close through PosLink over the links that need Android: Bluetooth and the device's USB
 * port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TerminalBluetoothSocket.class, TerminalBluetoothSocket.Device.class})
public class DeviceLinksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void saleOverBluetooth() throws Exception {
        // The connect permission is granted before PosLink opens the Bluetooth link.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // start(0) returns the port the terminal listens on.
        System.setProperty("standin.cable", "127.0.0.1:" + CardTerminal.start(0));
        try {
            PosLink posLink = new PosLink(app);
            // The destination port stays 0, because the link finds the terminal through the cable
            // property.
            CommSetting setting = LinksTest.link("BLUETOOTH", 0);
            setting.setMacAddr("00:11:22:AA:BB:CC");
            posLink.SetCommSetting(setting);
            LinksTest.sale(posLink, new CopyOnWriteArrayList<>());
            LinksTest.batchClose(posLink, "1");
        } finally {
            System.clearProperty("standin.cable");
        }
    }

    @Test
    public void saleOverTheDevicesUsbPort() throws Exception {
        System.setProperty("standin.cable", "127.0.0.1:" + CardTerminal.start(0));
        try {
            PosLink posLink = new PosLink(app);
            CommSetting setting = LinksTest.link("USB", 0);
            setting.setSerialPort("3");
            setting.setBaudRate("115200");
            posLink.SetCommSetting(setting);
            LinksTest.sale(posLink, new CopyOnWriteArrayList<>());
            LinksTest.batchClose(posLink, "1");
        } finally {
            System.clearProperty("standin.cable");
        }
    }
}
