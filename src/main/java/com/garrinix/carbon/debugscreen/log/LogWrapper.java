/*
 * Node that writes each message to the Android log and then forwards it to the next node, if one
 * is set.
 */
package com.garrinix.carbon.debugscreen.log;

import android.util.Log;

public final class LogWrapper implements LogNode {
    private LogNode next;

    @Override public final void println(int priority, String tag, String msg, Throwable tr) {
        String useMsg = msg == null ? "" : msg;

        // When a throwable is given, only the forwarded message gets the stack trace appended; the
        // Android log line uses useMsg, where null becomes an empty string.
        if (tr != null) {
            msg += "\n" + Log.getStackTraceString(tr);
        }

        // Log to AndroidLogger
        Log.println(priority, tag, useMsg);

        // Send on log event to next LogNode
        if (next != null) {
            next.println(priority, tag, msg, tr);
        }
    }

    @Override public final LogNode getNext() {
        return next;
    }

    @Override public final LogNode setNext(LogNode logNode) {
        next = logNode;
        return next;
    }
}
