package com.pax.poslink.exceptions;

/**
 * A failure reported by the terminal's system or one of its devices.
 */
public class BaseSystemException extends Exception {
    private final String errCode;
    private final String errMsg;

    public BaseSystemException(String errCode, String errMsg) {
        super(errCode + " " + errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
