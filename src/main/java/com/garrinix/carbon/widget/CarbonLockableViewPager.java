/*
 * A ViewPager whose swiping can be switched off. While locked it neither intercepts nor handles
 * touch events, so any touch reaches the children instead.
 */
package com.garrinix.carbon.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CarbonLockableViewPager extends ViewPager {
    private boolean isLocked;

    public CarbonLockableViewPager(Context context) {
        super(context);
    }

    public CarbonLockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so while the pager is locked super is never called and the pager
        // does not track the gesture at all.
        return !isLocked && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !isLocked && super.onInterceptTouchEvent(event);
    }
}
