package com.pax.poslink.log;

/**
 * Log settings of one PosLink instance.
 */
public class SubLogSetting {
}
