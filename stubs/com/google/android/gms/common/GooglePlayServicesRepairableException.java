// Stand-in for Play Services common: Play Services present but needing an update (never thrown here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
