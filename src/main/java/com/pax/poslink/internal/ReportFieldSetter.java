/*
 * Uses reflection to write a String value into the field of a target object whose ExtDataName
 * annotation equals a given wire key. The search walks the class hierarchy from the target's own
 * class upward and stops at the first matching field. The return value says whether any field was
 * written.
 */
package com.pax.poslink.internal;

import com.pax.poslink.internal.model.ExtDataName;

import java.lang.reflect.Field;

/**
 * Sets the String field of a target (its class or a superclass) whose @ExtDataName is the wire key.
 */
public class ReportFieldSetter {
    /**
     * Returns false for a null target and when no String field carries the key, so callers can
     * tell an unknown key from one that was stored.
     */
    public static boolean setField(String wireKey, String value, Object target) {
        if (target == null) {
            return false;
        }
        // Subclass fields are checked before superclass fields, and the loop stops before Object.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ExtDataName name = field.getAnnotation(ExtDataName.class);
                // A field that carries the key but is not of type String is skipped, and the
                // search goes on.
                if (name != null && name.value().equals(wireKey) && field.getType() == String.class) {
                    try {
                        // Lets private fields be written.
                        field.setAccessible(true);
                        field.set(target, value);
                        return true;
                    } catch (IllegalAccessException e) {
                        com.pax.poslink.Log.exceptionLog(e);
                        return false;
                    }
                }
            }
        }
        return false;
    }
}
