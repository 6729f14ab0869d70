package com.pax.poslink;

/**
 * Finds a device maker's library that the device provides outside this one: the class loader that
 * serves it, or null when this device has none.
 */
public class ExternalClass {
    public enum CLASSTYPE {
        UART_CASIO_VR100("jp.co.casio.caios.framework.device.SerialCom"),
        UART_CASIO_VR7000("jp.co.casio.vx.framework.device.SerialCom");

        private final String probe;

        CLASSTYPE(String probe) {
            this.probe = probe;
        }
    }

    public static ClassLoader getExtClass(CLASSTYPE type) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ExternalClass.class.getClassLoader();
        }
        try {
            loader.loadClass(type.probe);
            return loader;
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
