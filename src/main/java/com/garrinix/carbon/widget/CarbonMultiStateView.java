/*
 * Declares the contract for a view that switches between loading, error, empty and content states.
 * It also lists the view tags that an implementation uses to find its state views and their
 * sub-views, and the callback it fires when the user asks to retry.
 */
package com.garrinix.carbon.widget;

import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;

public interface CarbonMultiStateView {
    /**
     * These values are compared with a child's String tag to assign that child to a state.
     */
    String TAG_LOADING = "loading";
    String TAG_ERROR = "error";
    String TAG_EMPTY = "empty";
    String TAG_CONTENT = "content";
    /**
     * These are looked up inside the error and empty views to find the icon, text and retry
     * sub-views.
     */
    String TAG_ERROR_ICON = "error_icon";
    String TAG_ERROR_TEXT = "error_text";
    String TAG_ERROR_RETRY = "error_retry";
    String TAG_EMPTY_ICON = "empty_icon";
    String TAG_EMPTY_TEXT = "empty_text";

    void setRetryListener(RetryListener listener);
    State getState();
    void setState(State state);
    void setDefaultLoadingViewResId(@LayoutRes int resId);
    void setDefaultErrorViewResId(@LayoutRes int resId);
    void setDefaultEmptyViewResId(@LayoutRes int resId);

    void setErrorText(@StringRes int resId);
    void setErrorText(String text);
    void setErrorTextColorResId(@ColorRes int resId);
    void setErrorIconTintColorResId(@ColorRes int resId);

    void setEmptyText(@StringRes int resId);
    void setEmptyText(String text);
    void setEmptyTextColorResId(@ColorRes int resId);
    void setEmptyIconTintColorResId(@ColorRes int resId);

    interface RetryListener {
        void onRetry();
    }

    enum State {
        /**
         * The declaration order matters, because implementations index their state views by
         * ordinal().
         */
        LOADING(TAG_LOADING), ERROR(TAG_ERROR), EMPTY(TAG_EMPTY), CONTENT(TAG_CONTENT);

        private static final State[] VALUES = values();
        private final String tag;

        /**
         * Returns null when no state matches, including for a null tag; TextUtils.equals compares
         * null safely.
         */
        public static State fromTag(String tag) {
            for (State state : VALUES) {
                if (TextUtils.equals(state.tag, tag)) {
                    return state;
                }
            }
            return null;
        }
        State(String tag) {
            this.tag = tag;
        }
    }
}
