package com.pax.poslink.peripheries;

/**
 * What POSLinkModem dials: the number, the line speed, the character format ("8,n,1", "8,e,1",
 * "8,o,1", "7,e,1" or "7,o,1") and the async mode (1 clears the top bit of the speed code).
 */
public class ModemParameters {
    private String telephoneNumber = "";
    private int baudRate = 1200;
    private String serialParam = "8,n,1";
    private int asyncMode;

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public void setTelephoneNumber(String telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public String getSerialParam() {
        return serialParam;
    }

    public void setSerialParam(String serialParam) {
        this.serialParam = serialParam;
    }

    public int getAsyncMode() {
        return asyncMode;
    }

    public void setAsyncMode(int asyncMode) {
        this.asyncMode = asyncMode;
    }

    @Override
    public String toString() {
        return "telephoneNumber:" + telephoneNumber + ", baudRate:" + baudRate + ", serialParam:" + serialParam
                + ", asyncMode:" + asyncMode;
    }
}
