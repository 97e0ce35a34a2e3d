/*
 * Immutable event telling receivers whether the view pager should be locked (true) or unlocked
 * (false).
 */
package com.garrinix.carbon.event;

public final class LockViewPagerEvent {
    private final boolean isLocked;

    public LockViewPagerEvent(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public final boolean isLocked() {
        return isLocked;
    }
}
