/*
 * Hosts an ad view as its first child and forwards resume, pause and destroy calls to it. While
 * attached to a window it registers itself with a ViewVisibilityObserver, and detaching or
 * destroy() removes that registration. It also carries an ad type read from XML, plus a
 * visibilityObserved flag that it exposes through VisibilityObservable.
 */
package com.garrinix.carbon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garrinix.carbon.R;
import com.garrinix.carbon.seamless.utils.ViewVisibilityObserver;
import com.garrinix.carbon.seamless.utils.VisibilityObservable;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class CarbonAdView extends FrameLayout implements VisibilityObservable {
    /**
     * The two ad-type values for the adType attribute. Because the field default is 0, a view
     * built in code without attributes reports MRE.
     */
    public static final int MRE = 0;
    public static final int MMA = 1;

    private ViewVisibilityObserver observer;
    private int adType;
    private boolean visibilityObserved;

    public CarbonAdView(Context context) {
        this(context, null);
    }

    public CarbonAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        observer = ViewVisibilityObserver.newInstance(new ViewVisibilityObserver.ViewVisibilityObservedListener());

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        // With attributes present but no adType set, the result is MMA; with no attributes at all
        // this block is skipped and adType stays 0, which is MRE.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CarbonAdView, 0, 0);
            adType = array.getInt(R.styleable.CarbonAdView_adType, MMA);
            array.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (observer != null) {
            // The view passes itself both as the view to watch and as the VisibilityObservable
            // that owns the observed flag.
            observer.observe(this, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (observer != null) {
            observer.remove(this);
        }
    }

    public PublisherAdView getAdView() {
        PublisherAdView adView = null;
        // Only index 0 is checked. An empty layout gives a null child, which fails instanceof, so
        // getAdView returns null, as it does when the ad sits at any other index.
        View firstChild = this.getChildAt(0);
        if (firstChild instanceof PublisherAdView) {
            adView = (PublisherAdView) firstChild;
        }
        return adView;
    }

    public int getAdType() {
        return adType;
    }

    public void resume() {
        if (getAdView() != null) {
            getAdView().resume();
        }
        if (observer != null) {
            // Registers with the observer again, the same way onAttachedToWindow does.
            observer.observe(this, this);
        }
    }

    public void pause() {
        if (getAdView() != null) {
            getAdView().pause();
        }
    }

    public void destroy() {
        // Unregisters before the ad view is destroyed, and does so even if no ad child is present.
        if (observer != null) {
            observer.remove(this);
        }
        if (getAdView() != null) {
            getAdView().destroy();
        }
    }

    @Override
    public void setVisibilityObserved(boolean visibilityObserved) {
        this.visibilityObserved = visibilityObserved;
    }

    @Override
    public boolean isVisibilityObserved() {
        return visibilityObserved;
    }
}
