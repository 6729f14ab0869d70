package com.pax.poslink.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Replaces the null String fields of an object with "", so that packing never writes "null".
 */
public class KillNullUtil {
    public static void killNull(Object object) throws IllegalAccessException {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())
                    && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                if (field.get(object) == null) {
                    field.set(object, "");
                }
            }
        }
    }
}
