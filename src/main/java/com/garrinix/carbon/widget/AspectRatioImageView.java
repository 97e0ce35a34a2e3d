package com.garrinix.carbon.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view whose height follows its width times the aspect ratio while the ratio is enabled.
 */
public class AspectRatioImageView extends AppCompatImageView {

    /**
     * Off by default, and the ratio stays 0 until set, which would measure a zero height.
     */
    private boolean aspectRatioEnabled;
    private float aspectRatio;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        this.aspectRatioEnabled = aspectRatioEnabled;
        requestLayout();
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure settles the width; only the height is replaced afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatioEnabled) {
            final int width = getMeasuredWidth();
            // Example: width 300 and ratio 0.5625 give height 168, since the cast truncates
            // 168.75.
            setMeasuredDimension(width, (int) (width * aspectRatio));
        }
    }
}
