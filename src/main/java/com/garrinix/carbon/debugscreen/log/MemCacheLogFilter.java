/*
 * Keeps every message that passes through in one static in-memory list, newest first and shared by
 * all instances, then forwards the message unchanged.
 */
package com.garrinix.carbon.debugscreen.log;

import com.garrinix.carbon.debugscreen.CarbonLog;

import java.util.ArrayList;

public final class MemCacheLogFilter implements LogNode {
    private static final ArrayList<CarbonLog> LOG_LIST = new ArrayList<>();
    private LogNode next;

    /**
     * Returns the list object itself, so the caller sees later messages and any flush().
     */
    public static ArrayList<CarbonLog> getLogList() {
        return LOG_LIST;
    }

    public static void flush() {
        LOG_LIST.clear();
    }

    @Override public final void println(int priority, String tag, String msg, Throwable tr) {
        // Inserting at index 0 keeps the newest entry first; only priority and message are stored.
        LOG_LIST.add(0, CarbonLog.create(priority, msg));
        if (next != null) {
            next.println(priority, tag, msg, tr);
        }
    }

    @Override public final LogNode setNext(LogNode logNode) {
        next = logNode;
        return next;
    }

    @Override public final LogNode getNext() {
        return next;
    }
}
