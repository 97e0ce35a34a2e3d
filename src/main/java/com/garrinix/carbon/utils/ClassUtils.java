/*
 * Reports whether a class can be loaded by name. Class.forName also initializes the class, and a
 * miss prints a stack trace.
 */
package com.garrinix.carbon.utils;

public final class ClassUtils {

    private ClassUtils() {
    }

    public static boolean isPresent(final String className) {
        try {
            Class.forName(className);
            return true;
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

}
