/*
 * Immutable event telling receivers whether refresh should be enabled (true) or disabled (false).
 */
package com.garrinix.carbon.event;

public class EnableDisableRefreshEvent {

    private final boolean isEnabled;

    public EnableDisableRefreshEvent(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
