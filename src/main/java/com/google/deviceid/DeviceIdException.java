package com.google.deviceid;

/**
 * Raised when a device field cannot be read; callers leave that field out.
 */
public final class DeviceIdException extends Exception {
    /**
     * The message names the field that could not be read.
     */
    public DeviceIdException(String message) {
        super(message);
    }
}
