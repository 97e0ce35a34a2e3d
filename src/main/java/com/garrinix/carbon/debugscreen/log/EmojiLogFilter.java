/*
 * Prefixes a symbol to debug, info and error messages and forwards the result to the next node in
 * the log chain; other priorities pass through unchanged, and with no next node the message goes
 * nowhere.
 */
package com.garrinix.carbon.debugscreen.log;

import android.util.Log;

public final class EmojiLogFilter implements LogNode {
    private LogNode next;

    @Override public final void println(int priority, String tag, String msg, Throwable tr) {
        String emoji = null;
        switch (priority) {
            case Log.DEBUG:
                emoji = "➡";
                break;
            case Log.INFO:
                emoji = "✔";
                break;
            case Log.ERROR:
                emoji = "✖";
                break;
        }
        if (next != null) {
            if (emoji != null) {
                next.println(priority, tag, emoji + " " + msg, tr);
            } else {
                next.println(priority, tag, msg, tr);
            }
        }
    }

    /**
     * Returns the node just set, so a chain can be built as a.setNext(b).setNext(c).
     */
    @Override public final LogNode setNext(LogNode logNode) {
        next = logNode;
        return next;
    }

    @Override public final LogNode getNext() {
        return next;
    }
}
