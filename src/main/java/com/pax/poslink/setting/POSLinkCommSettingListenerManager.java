package com.pax.poslink.setting;

import com.pax.poslink.CommSetting;
import com.pax.poslink.util.LogStaticWrapper;

/**
 * Handles a new CommSetting given to a PosLink: records it in the log.
 */
public class POSLinkCommSettingListenerManager {
    public static void handle(CommSetting commSetting) {
        if (commSetting != null) {
            LogStaticWrapper.getLog().v("CommSetting: " + commSetting.getType() + " " + commSetting.getDestIP()
                    + ":" + commSetting.getDestPort() + " timeout " + commSetting.getTimeOut());
        }
    }
}
