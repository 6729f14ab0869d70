package com.pax.poslink;

/**
 * How to reach the terminal: link type ("TCP", "SSL", "HTTP", "HTTPS", "BLUETOOTH", "UART", "USB"), address and
 * timeout in milliseconds.
 */
public class CommSetting {
    private String type = "";
    private String timeOut = "";
    private String destIP = "";
    private String destPort = "";
    private String serialPort = "";
    private String baudRate = "";
    private String macAddr = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    public String getDestIP() {
        return destIP;
    }

    public void setDestIP(String destIP) {
        this.destIP = destIP;
    }

    public String getDestPort() {
        return destPort;
    }

    public void setDestPort(String destPort) {
        this.destPort = destPort;
    }

    /** Serial port of a cable link: "COM1".."COM6" for "UART", the device channel number for "USB". */
    public String getSerialPort() {
        return serialPort;
    }

    public void setSerialPort(String serialPort) {
        this.serialPort = serialPort;
    }

    public String getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(String baudRate) {
        this.baudRate = baudRate;
    }

    /** Bluetooth address of the terminal, e.g. "00:11:22:33:44:55". */
    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }
}
