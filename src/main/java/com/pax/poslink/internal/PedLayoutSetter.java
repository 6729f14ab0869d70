package com.pax.poslink.internal;

import android.view.View;

import com.pax.poslink.peripheries.PedManager;

import java.util.List;
import java.util.Map;

/**
 * Sends a custom PIN pad key layout to the device, once or until changed.
 */
public interface PedLayoutSetter {
    void setKeyLayoutFromViews(boolean setOnce, Map<PedManager.KeyCode, View> map);

    void setKeyLayoutFromList(boolean setOnce, List<PedManager.PedKeyInfo> keys);
}
