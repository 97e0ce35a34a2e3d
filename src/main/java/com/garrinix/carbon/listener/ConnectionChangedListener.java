/*
 * Callback for connectivity changes that reports whether internet access is available.
 */
package com.garrinix.carbon.listener;

public interface ConnectionChangedListener {
    void onConnected(boolean internetAvailable);
}
