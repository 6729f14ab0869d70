/* Stand-in for the terminal's device library: the items of the terminal's settings menu. */
package com.pax.api.model;

public enum PosMenu {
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
