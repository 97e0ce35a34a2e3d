package com.garrinix.carbon.debugscreen.log;

import android.util.Log;

/**
 * Static logging front: each line goes to the node chain set with setLogNode; with no node set
 * (release builds) nothing is logged.
 */
public final class CLog {
    /**
     * Head of the node chain. setLogNode replaces it rather than appending to it.
     */
    private static LogNode logNode;

    private CLog() {
    }

    /**
     * Returns the node just set, so the rest of the chain can be added with setNext.
     */
    public static LogNode setLogNode(LogNode node) {
        logNode = node;
        return node;
    }

    public static LogNode getLogNode() {
        return logNode;
    }

    /**
     * priority takes the android.util.Log levels. Lines logged before a node is set are dropped,
     * not kept.
     */
    public static void println(int priority, String tag, String msg, Throwable tr) {
        if (logNode != null) {
            logNode.println(priority, tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg, null);
    }
}
