package com.pax.poslink.internal;

import com.pax.poslink.entity.MultiMerchant;
import com.pax.poslink.internal.model.ExtDataName;

import java.lang.reflect.Field;

/**
 * Encodes KEY=VALUE extension fields of a request.
 */
public class ExtDataEncoder {

    /** "WIRE=value" plus US for each non-empty annotated field of the multi-merchant entity. */
    public static String encodeMultiMerchant(MultiMerchant multiMerchant) {
        StringBuilder sb = new StringBuilder();
        if (multiMerchant == null) {
            return "";
        }
        for (Field field : multiMerchant.getClass().getDeclaredFields()) {
            ExtDataName name = field.getAnnotation(ExtDataName.class);
            try {
                Object value = field.get(multiMerchant);
                if (name != null && value != null && !value.toString().isEmpty()) {
                    sb.append(name.value()).append('=').append(value).append('\u001f');
                }
            } catch (IllegalAccessException e) {
                com.pax.poslink.Log.exceptionLog(e);
            }
        }
        return sb.toString();
    }

    /** The assembled field without its trailing unit separators. */
    public static String encodeField(String field) {
        int end = field.length();
        while (end > 0 && field.charAt(end - 1) == '\u001f') {
            end--;
        }
        return field.substring(0, end);
    }
}
