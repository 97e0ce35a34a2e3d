/*
 * Field-free event that signals a request to clear the log.
 */
package com.garrinix.carbon.event;

public class ClearLogEvent {
    public ClearLogEvent() {}
}
