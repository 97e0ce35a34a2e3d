/*
 * Forwards only the message text to the next node, dropping priority, tag and throwable.
 */
package com.garrinix.carbon.debugscreen.log;

public final class MessageOnlyLogFilter implements LogNode {
    private LogNode next;

    @Override public final void println(int priority, String tag, String msg, Throwable tr) {
        if (next != null) {
            // Downstream nodes receive priority -1, a null tag and a null throwable.
            getNext().println(-1, null, msg, null);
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
