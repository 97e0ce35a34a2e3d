// Stand-in for Play Services common: thrown when Play Services is missing on the device.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * The code is dropped here, unlike Play Services, which keeps it in errorCode.
     */
    public GooglePlayServicesNotAvailableException(int errorCode) {
    }
}
