/*
 * A sliding-up panel layout that swallows any exception thrown during touch interception. It
 * prints the stack trace and lets the event pass through rather than crash.
 */
package com.garrinix.carbon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class CarbonSlidingUpPanelLayout extends SlidingUpPanelLayout {
    public CarbonSlidingUpPanelLayout(Context context) {
        super(context);
    }

    public CarbonSlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarbonSlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Catches any Exception, not only IllegalArgumentException. On failure it returns false,
        // so this layout does not intercept the event and the child still receives it.
        try {
            return super.onInterceptTouchEvent(ev);
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
