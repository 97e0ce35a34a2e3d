/*
 * Field-free event that signals a back press to its receivers.
 */
package com.garrinix.carbon.event;

public final class BackPressEvent {
    public BackPressEvent() {}
}
