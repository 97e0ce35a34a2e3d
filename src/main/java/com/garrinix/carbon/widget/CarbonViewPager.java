/*
 * A ViewPager that catches IllegalArgumentException during touch interception. It logs the error
 * and returns false instead of crashing.
 */
package com.garrinix.carbon.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CarbonViewPager extends ViewPager {
    public CarbonViewPager(Context context) {
        super(context);
    }

    public CarbonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only IllegalArgumentException is caught; other exceptions still propagate. Returning
        // false leaves the event to the children.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
