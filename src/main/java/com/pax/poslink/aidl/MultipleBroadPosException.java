package com.pax.poslink.aidl;

/**
 * More than one installed payment app offers the service asked for, and the rules leave no single
 * one to choose.
 */
public class MultipleBroadPosException extends Exception {
    public MultipleBroadPosException() {
        super("MULTIPLE BROADPOS NOT ALLOWED");
    }
}
