/*
 * Contract for one link in a chain of log handlers that pass messages along.
 */
package com.garrinix.carbon.debugscreen.log;

public interface LogNode {
    void println(int priority, String tag, final String msg, Throwable tr);

    LogNode setNext(LogNode logNode);

    LogNode getNext();
}
