/*
 * Immutable log entry that holds a priority and a message and is built only through create; the
 * log adapter displays just the message.
 */
package com.garrinix.carbon.debugscreen;

public final class CarbonLog {
    private final int priority;
    private final String message;

    public static CarbonLog create(int priority, String message) {
        return new CarbonLog(priority, message);
    }

    private CarbonLog(int priority, String message) {
        this.priority = priority;
        this.message = message;
    }

    public final int getPriority() {
        return priority;
    }

    public final String getMessage() {
        return message;
    }
}
