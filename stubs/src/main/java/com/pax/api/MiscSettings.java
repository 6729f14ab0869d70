/* Stand-in for the terminal's device library: the system settings, kept in memory (APNs, key and bar switches, screen-off time, mobile data, SIM slot, Wi-Fi static address, menu items). */
package com.pax.api;

import com.pax.api.model.ApnSetting;
import com.pax.api.model.PosMenu;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class MiscSettings {
    private static final List<ApnSetting> apns = new ArrayList<>();
    private static final Map<PosMenu, Boolean> disabledMenus = new EnumMap<>(PosMenu.class);
    private static int nextApnId = 1;
    private static boolean homeKeyDisabled, navigationBarDisabled, navigationBarInvisible, powerKeyDisabled,
            recentKeyDisabled, statusBarDisabled, statusBarInvisible, wifiHotspotDisabled;
    private static boolean mobileData = true, keyEvents = true;
    private static int screenOffTime = 60000;
    private static int simSlot;
    private static String wifiStaticIp;

    /** Adds the &lt;apn&gt; elements of an apns-conf style document; attribute names are the fields' ("carrier" is the name). */
    public static synchronized boolean addApns(byte[] xml) {
        List<ApnSetting> added = new ArrayList<>();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml)).getElementsByTagName("apn");
            for (int i = 0; i < nodes.getLength(); i++) {
                ApnSetting apn = new ApnSetting();
                NamedNodeMap attributes = nodes.item(i).getAttributes();
                for (int j = 0; j < attributes.getLength(); j++) {
                    Node attribute = attributes.item(j);
                    String key = "carrier".equals(attribute.getNodeName()) ? "name" : attribute.getNodeName();
                    Field field = ApnSetting.class.getField(key);
                    String value = attribute.getNodeValue();
                    field.set(apn, field.getType() == Integer.class ? Integer.valueOf(value)
                            : field.getType() == Boolean.class ? Boolean.valueOf(value) : value);
                }
                if (apn.name == null || apn.apn == null) {
                    return false;
                }
                apn.numeric = apn.mcc + apn.mnc;
                apn.current = 0;
                added.add(apn);
            }
        } catch (Exception e) {
            return false;
        }
        for (ApnSetting apn : added) {
            apn.id = nextApnId++;
            apns.add(apn);
        }
        return !added.isEmpty();
    }

    public static synchronized List<ApnSetting> getApnList() {
        return new ArrayList<>(apns);
    }

    public static synchronized ApnSetting getCurrentApn() {
        for (ApnSetting apn : apns) {
            if (apn.current == 1) {
                return apn;
            }
        }
        return null;
    }

    public static synchronized boolean removeApn(String name) {
        return apns.removeIf(apn -> apn.name.equals(name));
    }

    /** 1 when the APN exists and is now current, 0 otherwise. */
    public static synchronized int switchAPN(String name, String simIndex, String simStateId) {
        ApnSetting chosen = null;
        for (ApnSetting apn : apns) {
            if (apn.name.equals(name)) {
                chosen = apn;
            }
        }
        if (chosen == null) {
            return 0;
        }
        for (ApnSetting apn : apns) {
            apn.current = apn == chosen ? 1 : 0;
        }
        return 1;
    }

    public static synchronized int switchAPN(String name, String user, String password, String simIndex, int simStateId) {
        for (ApnSetting apn : apns) {
            if (apn.name.equals(name)) {
                apn.user = user;
                apn.password = password;
            }
        }
        return switchAPN(name, simIndex, String.valueOf(simStateId));
    }

    public static synchronized boolean switchSimCard(int slot) {
        if (slot != 0 && slot != 1) {
            return false;
        }
        simSlot = slot;
        return true;
    }

    public static synchronized void disablePosMenu(Map<PosMenu, Boolean> menus) {
        disabledMenus.putAll(menus);
    }

    public static synchronized int getScreenOffTime() {
        return screenOffTime;
    }

    public static synchronized void setScreenOffTime(int milliseconds) {
        screenOffTime = milliseconds;
    }

    public static synchronized boolean enableMobileData() {
        mobileData = true;
        return true;
    }

    public static synchronized boolean disableMobileData() {
        mobileData = false;
        return true;
    }

    public static synchronized boolean enableKeyEvent() {
        keyEvents = true;
        return true;
    }

    public static synchronized boolean disableKeyEvent() {
        keyEvents = false;
        return true;
    }

    /** False when an address (dns2 may be empty) or the prefix length is not valid. */
    public static synchronized boolean setWifiStaticIPConfig(String ip, String gateway, int prefixLength, String dns1,
            String dns2, boolean reconnect) {
        if (!isIpv4(ip) || !isIpv4(gateway) || !isIpv4(dns1) || (dns2 != null && !dns2.isEmpty() && !isIpv4(dns2))
                || prefixLength < 1 || prefixLength > 32) {
            return false;
        }
        wifiStaticIp = ip + "/" + prefixLength;
        return true;
    }

    static boolean isIpv4(String address) {
        return address != null
                && address.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    public static synchronized boolean isHomeKeyDisabled() {
        return homeKeyDisabled;
    }

    public static synchronized void setHomeKeyDisable(boolean disable) {
        homeKeyDisabled = disable;
    }

    public static synchronized boolean isNavigationBarDisabled() {
        return navigationBarDisabled;
    }

    public static synchronized void setNavigationBarDisable(boolean disable) {
        navigationBarDisabled = disable;
    }

    public static synchronized boolean isNavigationBarInvisible() {
        return navigationBarInvisible;
    }

    public static synchronized void setNavigationBarInvisible(boolean invisible) {
        navigationBarInvisible = invisible;
    }

    public static synchronized boolean isPowerKeyDisabled() {
        return powerKeyDisabled;
    }

    public static synchronized void setPowerKeyDisable(boolean disable) {
        powerKeyDisabled = disable;
    }

    public static synchronized boolean isRecentKeyDisabled() {
        return recentKeyDisabled;
    }

    public static synchronized void setRecentKeyDisable(boolean disable) {
        recentKeyDisabled = disable;
    }

    public static synchronized boolean isStatusBarDisabled() {
        return statusBarDisabled;
    }

    public static synchronized void setStatusBarDisable(boolean disable) {
        statusBarDisabled = disable;
    }

    public static synchronized boolean isStatusBarInvisible() {
        return statusBarInvisible;
    }

    public static synchronized void setStatusBarInvisible(boolean invisible) {
        statusBarInvisible = invisible;
    }

    public static synchronized boolean isWifiHotspotDisable() {
        return wifiHotspotDisabled;
    }

    public static synchronized void disableWifiHotspot(boolean disable) {
        wifiHotspotDisabled = disable;
    }
}
