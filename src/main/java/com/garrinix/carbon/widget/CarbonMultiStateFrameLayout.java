/*
 * A frame layout that shows exactly one of four views: loading, error, empty or content. On the
 * first changed layout, or on the first setState, it scans its children for tags matching a State
 * and takes the first child as content if none is tagged. Any missing loading, error or empty view
 * is inflated from its default layout id but is not added to the layout until that state is shown.
 * The four views are then stored in State ordinal order, so switching state turns the view at that
 * ordinal VISIBLE and the rest GONE. The text and tint setters act on the icon and text sub-views
 * found inside the error and empty views.
 */
package com.garrinix.carbon.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrinix.carbon.utils.ResourceUtils;

public class CarbonMultiStateFrameLayout extends FrameLayout implements CarbonMultiStateView {
    private int loadingViewResId;
    private int errorViewResId;
    private int emptyViewResId;
    /**
     * Indexed by State ordinal: loading, error, empty, content. It stays null until findViews
     * first runs, and after that findViews does nothing more.
     */
    private ViewInfo[] stateViewsInfo;
    private ViewInfo loadingViewInfo;
    private ViewInfo errorViewInfo;
    private ViewInfo emptyViewInfo;
    private ViewInfo contentViewInfo;
    private View errorIcon;
    private TextView errorTextView;
    private View errorRetryView;
    private View emptyIcon;
    private TextView emptyTextView;

    private RetryListener listener;
    private State currentState;

    public CarbonMultiStateFrameLayout(Context context) {
        this(context, null);
    }

    public CarbonMultiStateFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Views are resolved only after a real layout change, and never in the layout editor.
        // Visibility is then reapplied for the current state, which does nothing while the state
        // is still null.
        if (changed && !isInEditMode()) {
            findViews();
            setViewsVisibility(getState());
            setRetryViewClickListener();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The retry listener is dropped on detach, so after the view is reattached, retry clicks
        // do nothing until setRetryListener is called again.
        listener = null;
        super.onDetachedFromWindow();
    }

    private void findViews() {
        // Runs once. The default layout ids are read here, so setDefault…ResId calls made after
        // the first layout or setState have no effect.
        if (stateViewsInfo == null || stateViewsInfo.length == 0) {
            int childCount = getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                Object tag = child.getTag();
                if (tag instanceof String) {
                    State state = State.fromTag((String) tag);
                    if (state != null) {
                        // If two children carry the same state tag, the later child replaces the
                        // earlier one.
                        setViewForState(state, child);
                    }
                }
            }

            if (contentViewInfo == null) {
                // With no child tagged as content, child 0 becomes the content view, whatever tag
                // it has.
                contentViewInfo = new ViewInfo(getChildAt(0), true);
            }

            setDefaultViews(getContext());

            stateViewsInfo = new ViewInfo[]{loadingViewInfo, errorViewInfo, emptyViewInfo, contentViewInfo};
        }
    }

    /**
     * A view found among the existing children is recorded as already added, so setViewsVisibility
     * will not add it a second time.
     */
    private void setViewForState(State state, View view) {
        switch (state) {
            case LOADING:
                setLoadingView(view, true);
                break;
            case ERROR:
                setErrorView(view, true);
                break;
            case EMPTY:
                setEmptyView(view, true);
                break;
            case CONTENT:
                contentViewInfo = new ViewInfo(view, true);
                break;
        }
    }

    private void setLoadingView(View loadingView, boolean added) {
        loadingViewInfo = new ViewInfo(loadingView, added);
        loadingViewInfo.getView().setVisibility(GONE);
    }

    private void setErrorView(View errorView, boolean added) {
        errorViewInfo = new ViewInfo(errorView, added);

        // The icon, text and retry views are looked up by tag inside the error view. They stay
        // null when they are absent, and the setters then skip them.
        errorIcon = errorView.findViewWithTag(TAG_ERROR_ICON);
        errorTextView = (TextView) errorView.findViewWithTag(TAG_ERROR_TEXT);
        errorRetryView = errorView.findViewWithTag(TAG_ERROR_RETRY);

        errorViewInfo.getView().setVisibility(GONE);
    }

    private void setEmptyView(View emptyView, boolean added) {
        emptyViewInfo = new ViewInfo(emptyView, added);

        emptyIcon = emptyView.findViewWithTag(TAG_EMPTY_ICON);
        emptyTextView = (TextView) emptyView.findViewWithTag(TAG_EMPTY_TEXT);

        emptyViewInfo.getView().setVisibility(GONE);
    }

    /**
     * Inflated defaults are marked as not added; setViewsVisibility adds each one only the first
     * time its state is shown.
     */
    private void setDefaultViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        if (loadingViewInfo == null) {
            View view = inflateView(inflater, loadingViewResId);
            setLoadingView(view, false);
        }

        if (errorViewInfo == null) {
            View view = inflateView(inflater, errorViewResId);
            setErrorView(view, false);
        }

        if (emptyViewInfo == null) {
            View view = inflateView(inflater, emptyViewResId);
            setEmptyView(view, false);
        }
    }

    private View inflateView(LayoutInflater inflater, @LayoutRes int layoutResId) {
        // Passing this as the parent with attachToRoot false gives the view this layout's layout
        // params without adding it yet.
        return inflater.inflate(layoutResId, this, false);
    }

    private void setRetryViewClickListener() {
        if (errorRetryView != null) {
            // A new listener is installed on every changed layout, and it reads the field at click
            // time, so it always calls whatever listener is current.
            errorRetryView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRetry();
                    }
                }
            });
        }
    }

    @Override
    public void setRetryListener(RetryListener listener) {
        this.listener = listener;
    }

    @Override
    public State getState() {
        return currentState;
    }

    @Override
    public void setState(State state) {
        // Setting the state it already has is a no-op, so views are not re-added or re-hidden.
        if (state != currentState) {
            currentState = state;
            setViewsVisibility(state);
        }
    }

    private void setViewsVisibility(State state) {
        if (state != null) {
            if (stateViewsInfo == null || stateViewsInfo.length == 0) {
                findViews();
            }

            // For example, ERROR has ordinal 1, so index 1 (the error view) becomes VISIBLE and
            // indexes 0, 2 and 3 become GONE. A null entry or null view ends the loop early and
            // leaves the later entries untouched.
            for (int i = 0, len = stateViewsInfo.length; i < len; i++) {
                ViewInfo viewInfo = stateViewsInfo[i];
                if (viewInfo == null) {
                    return;
                }
                View view = viewInfo.getView();
                if (view == null) {
                    return;
                }
                if (state.ordinal() == i) {
                    view.setVisibility(VISIBLE);

                    if (!viewInfo.isAdded()) {
                        addView(view);
                        viewInfo.setAdded(true);
                    }
                } else {
                    view.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public void setDefaultLoadingViewResId(@LayoutRes int resId) {
        loadingViewResId = resId;
    }

    @Override
    public void setDefaultErrorViewResId(@LayoutRes int resId) {
        errorViewResId = resId;
    }

    @Override
    public void setDefaultEmptyViewResId(@LayoutRes int resId) {
        emptyViewResId = resId;
    }

    @Override
    public void setErrorText(@StringRes int resId) {
        // Resource ids that ResourceUtils rejects are ignored, and the current text is left
        // unchanged.
        if (ResourceUtils.isValidId(resId)) {
            setErrorText(getResources().getString(resId));
        }
    }

    @Override
    public void setErrorText(String text) {
        if (errorTextView != null) {
            errorTextView.setText(text);
        }
    }

    @Override
    public void setErrorTextColorResId(@ColorRes int resId) {
        setTextColor(errorTextView, resId);
    }

    @Override
    public void setErrorIconTintColorResId(@ColorRes int resId) {
        setIconColor(errorIcon, resId);
    }

    @Override
    public void setEmptyText(@StringRes int resId) {
        if (ResourceUtils.isValidId(resId)) {
            setEmptyText(getResources().getString(resId));
        }
    }

    @Override
    public void setEmptyText(String text) {
        if (emptyTextView != null) {
            emptyTextView.setText(text);
        }
    }

    @Override
    public void setEmptyTextColorResId(@ColorRes int resId) {
        setTextColor(emptyTextView, resId);
    }

    @Override
    public void setEmptyIconTintColorResId(@ColorRes int resId) {
        setIconColor(emptyIcon, resId);
    }

    /**
     * The color is resolved even when the target view is null; the text color is applied only if
     * the view exists.
     */
    private void setTextColor(TextView view, @ColorRes int resId) {
        if (ResourceUtils.isValidId(resId)) {
            int color = ContextCompat.getColor(getContext(), resId);
            if (view != null) {
                view.setTextColor(color);
            }
        }
    }

    private void setIconColor(View view, @ColorRes int resId) {
        if (ResourceUtils.isValidId(resId)) {
            int color = ContextCompat.getColor(getContext(), resId);
            // Only an ImageView icon is tinted. SRC_IN keeps the icon's shape and replaces its
            // colors with the tint.
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Pairs a state view with whether it is currently a child of this layout, so a view is added
     * at most once.
     */
    private static class ViewInfo {
        private boolean added;
        private View view;

        private ViewInfo(View view, boolean added) {
            this.view = view;
            this.added = added;
        }

        public boolean isAdded() {
            return added;
        }

        public void setAdded(boolean added) {
            this.added = added;
        }

        public View getView() {
            return view;
        }
    }
}
