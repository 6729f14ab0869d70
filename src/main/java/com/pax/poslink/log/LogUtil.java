package com.pax.poslink.log;

/**
 * Masks card numbers (13 to 19 digits, all but the last four) in a message before it is logged.
 */
public class LogUtil {
    public static String sendMsgFilter(String msg) {
        return mask(msg);
    }

    public static String receiveMsgFilter(String msg) {
        return mask(msg);
    }

    private static String mask(String msg) {
        if (msg == null) {
            return "";
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{13,19}").matcher(msg);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String pan = m.group();
            m.appendReplacement(sb, pan.substring(0, pan.length() - 4).replaceAll("\\d", "*") + pan.substring(pan.length() - 4));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
