package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.poslink.entity.ApnInfo;
import com.pax.poslink.entity.LanParam;
import com.pax.poslink.entity.POSMenu;
import com.pax.poslink.entity.WifiParam;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every operation here resolves a class from the loader that NeptuneBase.loadDex returns and calls
 * it through reflection. A missing class or method, or a changed signature on the device,
 * therefore shows up only at run time, as the failure value of each method.
 */
public class MiscSettings {
    public enum ScreenOffTime {
        FIFTEEN_SECONDS(15000),
        THIRTY_SECONDS(30000),
        ONE_MINUTES(60000),
        TWO_MINUTES(120000),
        FIVE_MINUTES(300000),
        TEN_MINUTES(600000),
        THIRTY_MINUTES(1800000),
        ONE_HOUR(3600000),
        TWO_HOUR(7200000),
        FOUR_HOUR(14400000),
        EIGHT_HOUR(28800000),
        TWELVE_HOUR(43200000),
        SIXTEEN_HOUR(57600000),
        TWENTY_FOUR_HOUR(86400000),
        /**
         * NEVER maps to Integer.MAX_VALUE rather than 0 or -1. The value passed on must be an int,
         * and the other entries are milliseconds; for example, FIVE_MINUTES is 5 * 60 * 1000 =
         * 300000.
         */
        NEVER(Integer.MAX_VALUE),;

        private int value;

        private ScreenOffTime(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * This is a linear search over the constants. It returns null for a value that no constant
         * carries, such as -1 from getScreenOffTime or any custom timeout.
         */
        public static String getName(int value) {
            for (ScreenOffTime time : ScreenOffTime.values()) {
                if (time.getValue() == value) {
                    return time.name();
                }
            }
            return null;
        }
    }

    /**
     * Add APN
     *
     * @param context the Android context
     * @param xml     the APN xml data
     * @return true if add APN succeed, otherwise false
     */
    public static boolean addApns(Context context, byte[] xml) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("addApns", byte[].class);
            // Unboxing the returned Boolean throws if the reflected call returns null; that case
            // lands in the catch block and reports false.
            return (Boolean) method.invoke(null, xml);
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Disable the specified POS menu items
     *
     * @param context the Android context
     * @param map     the specified POS menu items on the menu screen
     * @return true if disable POS menu succeed, otherwise false
     */
    public static boolean disablePosMenu(Context context, Map<POSMenu, Boolean> map) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("disablePosMenu", Map.class);

            // loadDex returns the cached loader, so this is the same loader that supplied clazz.
            // It is used to look up the device-side PosMenu enum.
            ClassLoader classLoader = NeptuneBase.loadDex(context);

            Class<?> posMenuClazz = classLoader.loadClass("com.pax.api.model.PosMenu");
            // valueOf is static, so the enumConstants argument is ignored by invoke. Each POSMenu
            // name must also exist in the device enum, or invoke throws and the whole call returns
            // false with nothing applied.
            Method valueOfMethod = posMenuClazz.getMethod("valueOf", String.class);
            Object[] enumConstants = posMenuClazz.getEnumConstants();

            Iterator<Map.Entry<POSMenu, Boolean>> it = map.entrySet().iterator();
            // Keys must be the device's own PosMenu constants, not POSMenu, because the reflected
            // method receives this map unchanged. A null map throws at entrySet and returns false.
            Map<Object, Boolean> dalMap = new HashMap();
            while (it.hasNext()) {
                Map.Entry<POSMenu, Boolean> entry = it.next();
                dalMap.put(valueOfMethod.invoke(enumConstants, entry.getKey().name()), entry.getValue());
            }

            method.invoke(null, dalMap);

            // The reflected call returns nothing that is checked, so true means only that no
            // exception was thrown.
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Get the APN list
     *
     * @param context the Android context
     * @return the APN list, if fail return null
     */
    public static List<ApnInfo> getApnList(Context context) {
        List<ApnInfo> apnInfoList = null;
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("getApnList");
            // A null list from the device yields null here, which cannot be told apart from a
            // failure. An empty list yields an empty ArrayList.
            List apnList = (List) method.invoke(null);
            if (apnList != null) {
                apnInfoList = new ArrayList<>();
                for (Object deviceApn : apnList) {
                    // toApnInfo can return null for an entry it fails to read, so the resulting
                    // list may contain nulls.
                    apnInfoList.add(toApnInfo(deviceApn));
                }
            }
        } catch (Exception e) {
            logException(e);
            apnInfoList = null;
        }
        return apnInfoList;
    }

    /**
     * Get the current APN info
     *
     * @param context the Android context
     * @return the current APN info, if fail return null
     */
    public static ApnInfo getCurrentApn(Context context) {
        ApnInfo apnInfo = null;
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("getCurrentApn");
            // A null result, or any entry whose fields cannot be read, yields null without an
            // exception.
            apnInfo = toApnInfo(method.invoke(null));
        } catch (Exception e) {
            logException(e);
        }
        return apnInfo;
    }

    /**
     * Get the screen off time
     *
     * @param context the Android context
     * @return the screen off time, if fail return -1, value list in {@link ScreenOffTime}
     */
    public static int getScreenOffTime(Context context) {
        // -1 is the failure sentinel; it matches no ScreenOffTime value.
        int value = -1;
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("getScreenOffTime");
            // Casting a null return to int throws a NullPointerException, which is caught, and -1
            // is returned.
            value = (int) method.invoke(null);
        } catch (Exception e) {
            logException(e);
        }
        return value;
    }

    /**
     * To query whether home key is enable.
     *
     * @param context the Android context
     * @return true is enable or the query failed, otherwise false is returned.
     */
    public static boolean isHomeKeyEnable(Context context) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("isHomeKeyDisabled");
            // The device exposes "disabled", so the result is negated. Any failure reports enabled
            // (true).
            return !(Boolean) method.invoke(null);
        } catch (Exception e) {
            logException(e);
            return true;
        }
    }

    /**
     * To query whether navigation bar is enable.
     *
     * @param context the Android context
     * @return true is enable or the query failed, otherwise false is returned.
     */
    public static boolean isNavigationBarEnable(Context context) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("isNavigationBarDisabled");
            // Negated like isHomeKeyEnable, and a failure also reports true.
            return !(Boolean) method.invoke(null);
        } catch (Exception e) {
            logException(e);
            return true;
        }
    }

    /**
     * To query whether navigation bar is visible.
     *
     * @param context the Android context
     * @return true is visible or the query failed, otherwise false is returned.
     */
    public static boolean isNavigationBarVisible(Context context) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("isNavigationBarInvisible");
            // The device reports "invisible", so the result is negated; a failure reports visible.
            return !(Boolean) method.invoke(null);
        } catch (Exception e) {
            logException(e);
            return true;
        }
    }

    /**
     * To query whether power key is enable.
     *
     * @param context the Android context
     * @return true is enable or the query failed, otherwise false is returned.
     */
    public static boolean isPowerKeyEnable(Context context) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("isPowerKeyDisabled");
            // Negated device flag; a failure reports the key as enabled.
            return !(Boolean) method.invoke(null);
        } catch (Exception e) {
            logException(e);
            return true;
        }
    }

    /**
     * To query whether recent key is enable.
     *
     * @param context the Android context
     * @return true is enable or the query failed, otherwise false is returned.
     */
    public static boolean isRecentKeyEnable(Context context) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("isRecentKeyDisabled");
            // Negated device flag; a failure reports the key as enabled.
            return !(Boolean) method.invoke(null);
        } catch (Exception e) {
            logException(e);
            return true;
        }
    }

    /**
     * To query whether status bar is enable.
     *
     * @param context the Android context
     * @return true is enable or the query failed, otherwise false is returned.
     */
    public static boolean isStatusBarEnable(Context context) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("isStatusBarDisabled");
            // Negated device flag; a failure reports the bar as enabled.
            return !(Boolean) method.invoke(null);
        } catch (Exception e) {
            logException(e);
            return true;
        }
    }

    /**
     * To query whether status bar is visible.
     *
     * @param context the Android context
     * @return true is visible or the query failed, otherwise false is returned.
     */
    public static boolean isStatusBarVisible(Context context) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("isStatusBarInvisible");
            // Negated device flag; a failure reports the bar as visible.
            return !(Boolean) method.invoke(null);
        } catch (Exception e) {
            logException(e);
            return true;
        }
    }

    /**
     * To query whether wifi hotspot settings are enable.
     *
     * @param context the Android context
     * @return true is enable or the query failed, otherwise false is returned.
     */
    public static boolean isWifiHotspotSettingsEnable(Context context) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            // Negated device flag; a failure reports hotspot settings as enabled.
            Method method = clazz.getMethod("isWifiHotspotDisable");
            return !(Boolean) method.invoke(null);
        } catch (Exception e) {
            logException(e);
            return true;
        }
    }

    /**
     * Remove the APN.
     *
     * @param context the Android context
     * @param name    the name of the APN
     * @return true if remove APN succeed, otherwise false
     */
    public static boolean removeApn(Context context, String name) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("removeApn", String.class);
            return (Boolean) method.invoke(null, name);
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Enable or Disable home key.
     *
     * @param context the Android context
     * @param enable  Enable home key if true, disable otherwise
     * @return true if set home key enable or disable succeed, otherwise false
     */
    public static boolean setHomeKeyEnable(Context context, boolean enable) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("setHomeKeyDisable", boolean.class);
            // The device setter takes "disable", so the argument is inverted. Its return value is
            // ignored.
            method.invoke(null, !enable);
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Set LAN port info.
     *
     * @param context the Android context
     * @param param   the LAN info to set
     * @return true if set LAN port succeed, otherwise false
     */
    public static boolean setLanParam(Context context, LanParam param) {
        // A null param skips all work and returns false without logging.
        if (param != null) {
            try {
                Object ethManager = loadEthernetManagerClass(context).getMethod("getInstance", Context.class).invoke(null, context);
                // The port is opened before any configuration. With DHCP, none of the static
                // fields are written.
                ethManager.getClass().getMethod("ethOpen").invoke(ethManager);
                if (param.isDhcp()) {
                    ethManager.getClass().getMethod("openDhcp").invoke(ethManager);
                } else {
                    Class<?> ethParaClass = loadEthernetParaClass(context);
                    Object ethPara = ethParaClass.newInstance();
                    // These are public fields on ETHERNET_PARA, set by name. A renamed field
                    // throws NoSuchFieldException, and the call returns false.
                    ethParaClass.getField("host_ip").set(ethPara, param.getLocalIp());
                    ethParaClass.getField("host_mask").set(ethPara, param.getSubnetMask());
                    ethParaClass.getField("gw_ip").set(ethPara, param.getGateway());
                    ethParaClass.getField("dns_ip1").set(ethPara, param.getDns1());
                    ethParaClass.getField("dns_ip2").set(ethPara, param.getDns2());
                    ethManager.getClass().getMethod("ethSet", ethParaClass).invoke(ethManager, ethPara);
                }
                return true;
            } catch (Exception e) {
                logException(e);
            }
        }
        return false;
    }

    /**
     * Enable or Disable mobile data
     *
     * @param context the Android context
     * @param enable  enable mobile data if true, disable otherwise
     * @return true if set mobile data enable or disable succeed, otherwise false
     */
    public static boolean setMobileDataEnable(Context context, boolean enable) {
        // The device has separate enable and disable methods, so the method name is chosen from
        // the flag.
        String action = enable ? "enableMobileData" : "disableMobileData";
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod(action);
            return (Boolean) method.invoke(null);
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Enable or Disable navigation bar.
     *
     * @param context the Android context
     * @param enable  enable if true, disable otherwise
     * @return true if set navigation bar enable or disable succeed, otherwise false
     */
    public static boolean setNavigationBarEnable(Context context, boolean enable) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("setNavigationBarDisable", boolean.class);
            // The argument is inverted for the "disable" setter. True means only that no exception
            // occurred.
            method.invoke(null, !enable);
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Show or hide navigation bar.
     *
     * @param context the Android context
     * @param visible visible if true, invisible otherwise
     * @return true if set navigation bar visible or invisible succeed, otherwise false
     */
    public static boolean setNavigationBarVisible(Context context, boolean visible) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("setNavigationBarInvisible", boolean.class);
            // Inverted for the "invisible" setter.
            method.invoke(null, !visible);
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Enable or Disable Physical Key
     *
     * @param context the Android context
     * @param enable  enable Physical Key if true, disable otherwise
     * @return true if set Physical Key enable or disable succeed, otherwise false
     */
    public static boolean setPhysicalKeyEnable(Context context, boolean enable) {
        // One method name per direction, as with mobile data.
        String action = enable ? "enableKeyEvent" : "disableKeyEvent";
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod(action);
            return (Boolean) method.invoke(null);
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Enable or Disable power key.
     *
     * @param context the Android context
     * @param enable  enable power key if true, disable otherwise
     * @return true if set power key enable or disable succeed, otherwise false
     */
    public static boolean setPowerKeyEnable(Context context, boolean enable) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("setPowerKeyDisable", boolean.class);
            method.invoke(null, !enable);
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Enable or Disable recent key.
     *
     * @param context the Android context
     * @param enable  enable recent key if true, disable otherwise.
     * @return true if set recent key enable or disable succeed, otherwise false
     */
    public static boolean setRecentKeyEnable(Context context, boolean enable) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("setRecentKeyDisable", boolean.class);
            method.invoke(null, !enable);
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Set the screen off time.
     *
     * @param context    the Android context
     * @param screenTime the screen off time, value list in {@link ScreenOffTime}
     * @return true if set screen off time succeed, otherwise false
     */
    public static boolean setScreenOffTime(Context context, ScreenOffTime screenTime) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("setScreenOffTime", int.class);
            // A null screenTime throws a NullPointerException here, and the call returns false.
            method.invoke(null, screenTime.getValue());
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Enable or Disable status bar.
     *
     * @param context the Android context
     * @param enable  enable status bar if true.
     * @return true if set status bar enable or disable succeed, otherwise false
     */
    public static boolean setStatusBarEnable(Context context, boolean enable) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("setStatusBarDisable", boolean.class);
            method.invoke(null, !enable);
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Show or hide status bar.
     *
     * @param context the Android context
     * @param visible visible status bar if true.
     * @return true if set status bar visible or invisible succeed, otherwise false
     */
    public static boolean setStatusBarVisible(Context context, boolean visible) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("setStatusBarInvisible", boolean.class);
            method.invoke(null, !visible);
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * enable or Disable wifi hotspot settings.
     *
     * @param context the Android context
     * @param enable  enable wifi hotspot settings if true.
     * @return true if set wifi hotspot settings enable or disable succeed, otherwise false
     */
    public static boolean setWifiHotspotSettingsEnable(Context context, boolean enable) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("disableWifiHotspot", boolean.class);
            method.invoke(null, !enable);
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Set a static IP instead of using DHCP.
     * @param context the Context object.
     * @param param the WifiParam contains the static IP Information
     * @return true if set WiFi static IP succeed, otherwise false
     */
    public static boolean setWifiStaticIp(Context context, WifiParam param) {
        try {
            // A null param throws at this line, and the call returns false.
            String localIp = param.getLocalIp();
            String gatewayAddress = param.getGateway();
            int prefixLength = param.getNetworkPrefixLength();
            String dns1 = param.getDns1();
            String dns2 = param.getDns2();
            boolean reconnect = param.isReconnect();
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("setWifiStaticIPConfig", String.class,String.class,int.class,String.class,String.class,boolean.class);
            return (Boolean) method.invoke(null, localIp, gatewayAddress, prefixLength, dns1, dns2, reconnect);
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Switch APN.
     *
     * @param context    the Android context
     * @param name       the APN name
     * @param simIndex   SIM index
     * @param simStateId SIM card states ID
     * @return true if successfully switched to the specified APN; otherwise return false.
     */
    public static boolean switchAPN(Context context, String name, String simIndex, String simStateId) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("switchAPN", String.class, String.class, String.class);
            // The device returns an Integer status, and only exactly 1 counts as success.
            return 1 == (Integer) method.invoke(null, name, simIndex, simStateId);
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Switch APN.
     *
     * @param context    the Android context
     * @param name       the APN name
     * @param username   the APN username
     * @param password   the APN password
     * @param simIndex   SIM index
     * @param simStateId SIM card states ID
     * @return true if successfully switched to the specified APN; otherwise return false.
     */
    public static boolean switchAPN(Context context, String name, String username, String password, String simIndex, int simStateId) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            // This overload passes simStateId as an int, matching the five-argument device
            // signature.
            Method method = clazz.getMethod("switchAPN", String.class, String.class, String.class, String.class, int.class);
            // Success means a status of exactly 1, as in the three-argument overload.
            return 1 == (Integer) method.invoke(null, name, username, password, simIndex, simStateId);
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Switch sim card
     *
     * @param context the Android context
     * @param simSlot the SIM slot to switch to
     * @return true, if switch success
     */
    public static boolean switchSimCard(Context context, int simSlot) {
        try {
            Class<?> clazz = loadMiscSettingsClass(context);
            Method method = clazz.getMethod("switchSimCard", int.class);
            return (Boolean) method.invoke(null, simSlot);
        } catch (Exception e) {
            logException(e);
        }
        return false;
    }

    private static void logException(Exception e) {
        e.printStackTrace();
        // Every failure is printed to the console and also written to the shared log.
        LogStaticWrapper.getLog().exceptionLog(e);
    }

    private static Class<?> loadMiscSettingsClass(Context context) throws Exception {
        // The class is resolved through the cached loader, whichever source supplied it. If
        // loadDex returns null, this throws a NullPointerException that callers catch.
        return NeptuneBase.loadDex(context).loadClass("com.pax.api.MiscSettings");
    }

    private static Class<?> loadEthernetManagerClass(Context context) throws Exception {
        return NeptuneBase.loadDex(context).loadClass("com.pax.api.EthernetManager");
    }

    private static Class<?> loadEthernetParaClass(Context context) throws Exception {
        return NeptuneBase.loadDex(context).loadClass("com.pax.api.model.ETHERNET_PARA");
    }

    private static ApnInfo toApnInfo(Object deviceApn) {
        if (deviceApn == null) {
            return null;
        }
        ApnInfo apnInfo = null;
        try {

            // All fields are read by name from the device object. If any field is missing or has a
            // different type, the whole conversion returns null.
            String apn = (String) deviceApn.getClass().getField("apn").get(deviceApn);
            Integer authtype = (Integer) deviceApn.getClass().getField("authtype").get(deviceApn);
            Integer bearer = (Integer) deviceApn.getClass().getField("bearer").get(deviceApn);
            Boolean carrier_enabled = (Boolean) deviceApn.getClass().getField("carrier_enabled").get(deviceApn);
            Integer current = (Integer) deviceApn.getClass().getField("current").get(deviceApn);
            Integer id = (Integer) deviceApn.getClass().getField("id").get(deviceApn);
            String mcc = (String) deviceApn.getClass().getField("mcc").get(deviceApn);
            String mmsc = (String) deviceApn.getClass().getField("mmsc").get(deviceApn);
            String mmsport = (String) deviceApn.getClass().getField("mmsport").get(deviceApn);
            String mmsproxy = (String) deviceApn.getClass().getField("mmsproxy").get(deviceApn);
            String mnc = (String) deviceApn.getClass().getField("mnc").get(deviceApn);
            String mvno_match_data = (String) deviceApn.getClass().getField("mvno_match_data").get(deviceApn);
            String mvno_type = (String) deviceApn.getClass().getField("mvno_type").get(deviceApn);
            String name = (String) deviceApn.getClass().getField("name").get(deviceApn);
            String numeric = (String) deviceApn.getClass().getField("numeric").get(deviceApn);
            String password = (String) deviceApn.getClass().getField("password").get(deviceApn);
            String port = (String) deviceApn.getClass().getField("port").get(deviceApn);
            String protocol = (String) deviceApn.getClass().getField("protocol").get(deviceApn);
            String proxy = (String) deviceApn.getClass().getField("proxy").get(deviceApn);
            String roaming_protocol = (String) deviceApn.getClass().getField("roaming_protocol").get(deviceApn);
            String server = (String) deviceApn.getClass().getField("server").get(deviceApn);
            String type = (String) deviceApn.getClass().getField("type").get(deviceApn);
            String user = (String) deviceApn.getClass().getField("user").get(deviceApn);
            apnInfo = new ApnInfo(apn, authtype, bearer, carrier_enabled, current, id, mcc, mmsc, mmsport, mmsproxy, mnc, mvno_match_data, mvno_type, name, numeric, password, port, protocol, proxy, roaming_protocol, server, type, user);
        } catch (Exception e) {
            // Unlike logException, this path writes only to the log, not the console.
            LogStaticWrapper.getLog().exceptionLog(e);
        }
        return apnInfo;
    }

}
