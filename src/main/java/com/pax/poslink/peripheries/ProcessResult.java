/*
 * Pairs a peripheral result code with a message. When no message is given, the message is looked
 * up in a fixed table of known codes.
 */
package com.pax.poslink.peripheries;

import java.util.HashMap;
import java.util.Map;

/**
 * The outcome of a peripheral job: a result code and its message. A code without a message takes the
 * one CODE_MSG_MAP gives it, else the code itself.
 */
public class ProcessResult {

    /**
     * The map is built once when the class loads. Codes starting with 2099 are printer results and
     * codes starting with 2000 or 2001 are device results. The map is public and mutable, so
     * entries added or changed at run time affect later lookups.
     */
    public static final Map<String, String> CODE_MSG_MAP = new HashMap<String, String>() {
        {
            put("000000", "Success");
            put("209900", "No printer: the device has none and no terminal is set");
            put("209903", "Printer is busy");
            put("209904", "Out of paper");
            put("209905", "The format of print data packet error");
            put("209906", "Printer malfunctions");
            put("209907", "Printer over heats");
            put("209908", "Printer voltage is too low");
            put("209909", "Printer error -16");
            put("209910", "Printer error -4");
            put("209911", "Printer error -2");
            put("209912", "Illegal argument");
            put("209913", "Printer error -5");
            put("209914", "Printer error -6");
            put("209915", "Printer error 97: unexpected device error");
            put("209916", "Printer error 21");
            put("209917", "Printer error 16");
            put("209918", "Print data format error");
            put("200098", "Device error: invalid argument");
            put("200099", "Device error: cannot connect");
            put("200100", "Device error: not supported");
            put("200101", "Device error: no permission");
            put("200102", "Device error: busy");
        }
    };

    private final String code;
    private final String message;

    public ProcessResult(String code) {
        // A known code gets its text, for example "209904" gives "Out of paper". An unknown code
        // such as "123456" becomes its own message, and a null code gives the message "null"...
        // no: a null code is not in the map, so the message is null too.
        this(code, CODE_MSG_MAP.containsKey(code) ? CODE_MSG_MAP.get(code) : code);
    }

    /**
     * Takes the message as given, null included, without consulting CODE_MSG_MAP.
     */
    public ProcessResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
