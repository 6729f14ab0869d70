package com.pax.poslink.exceptions;

/**
 * A contactless reader failure, with the reader's code and message.
 */
public class PiccException extends BaseSystemException {

    public PiccException(EPiccException error) {
        this(String.valueOf(error.getErrCode()), error.getErrMsgEn());
    }

    public PiccException(String errCode, String errMsg) {
        super(errCode, errMsg);
    }
}
