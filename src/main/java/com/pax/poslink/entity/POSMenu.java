package com.pax.poslink.entity;

/**
 * Items of the terminal's settings menu that can be disabled. The names are those of the device
 * library's PosMenu.
 */
public enum POSMenu {
    WIFI,
    BLUETOOTH,
    MOBILE_NETWORK,
    DISPLAY,
    SOUND,
    DATE_TIME,
    LANGUAGE,
    APPS,
    SECURITY,
    DEVELOPER_OPTIONS
}
