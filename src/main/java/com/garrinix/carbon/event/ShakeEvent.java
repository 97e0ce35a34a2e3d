package com.garrinix.carbon.event;

/**
 * A shake event
 */
public final class ShakeEvent {
    /**
     * Create a shake event
     */
    public ShakeEvent() {}
}
