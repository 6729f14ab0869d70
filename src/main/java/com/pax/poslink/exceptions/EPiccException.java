/*
 * Lists the reader's error codes. Each constant pairs a fixed numeric code with an English message
 * that starts as its name with spaces. PiccException turns a constant into an exception carrying
 * the code as text and the constant's current message.
 */
package com.pax.poslink.exceptions;

/**
 * The contactless reader's error codes. The message starts as the constant's name in words; a
 * caller may replace it with a more precise one.
 */
public enum EPiccException {
    INTERFACE_CHIP_DOES_NOT_EXIST_OR_ABNORMAL(-1),
    PARAMETER_ERROR(1),
    RF_MODULE_CLOSE(2),
    NOT_DETECT_CARD(3),
    COMMUNICATION_CONFLICT(4),
    PROTOCOL_ERROR_DATA(5),
    CARD_NO_ACTIVATION(19),
    MULTI_CARD_CONFLICT(20),
    NO_RESPONSE_TIMEOUT(21),
    PROTOCOL_ERROR(22),
    COMMUNICATION_TRANSMISSION_ERROR(23),
    M1_CARD_AUTHENTICATION_FAILURE(24),
    SECTOR_IS_NOT_CERTIFIED(25),
    VALUE_BLOCK_FORMAT_ERROR(26),
    CARD_IS_STILL_IN_SENSING_AREA(27),
    CARD_STATUS_ERROR(28),
    UNKNOWN_ERROR(34),
    DEVICES_ERR_UNEXPECTED(97),
    DEVICES_ERR_INVALID_ARGUMENT(98),
    DEVICES_ERR_CONNECT(99),
    DEVICES_ERR_NO_SUPPORT(100),
    DEVICES_ERR_NO_PERMISSION(101),
    RPC_BUSY(102);

    private final int errCode;
    /**
     * Not final: setErrMsgEn replaces it.
     */
    private String errMsgEn;

    EPiccException(int errCode) {
        this.errCode = errCode;
        // For example, NOT_DETECT_CARD starts with the message "NOT DETECT CARD".
        this.errMsgEn = name().replace('_', ' ');
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsgEn() {
        return errMsgEn;
    }

    /**
     * Each enum constant is a single shared instance, so a message set here stays on the constant
     * for every later user until it is set again. Returning this lets a call such as new
     * PiccException(X.setErrMsgEn(m)) be written in one expression.
     */
    public EPiccException setErrMsgEn(String errMsgEn) {
        this.errMsgEn = errMsgEn;
        return this;
    }
}
