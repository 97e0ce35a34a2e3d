/*
 * Sets text on a TextView, or hides the view when the text is blank. The hidden state is GONE,
 * which frees layout space, or INVISIBLE, which keeps it. Both private checkAndSetText overloads
 * end in the String rule, and a null view is ignored.
 */
package com.garrinix.carbon.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

@SuppressWarnings("unused")
public final class TextViewUtils {

    private TextViewUtils() {
        //no instance
    }

    private static void checkAndSetText(TextView textView, String text, int emptyVisibility) {
        if (textView != null) {
            // Whitespace-only text counts as empty, so "  " trims to "" and hides the view.
            // Otherwise the untrimmed text is set.
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                textView.setVisibility(emptyVisibility);
            } else {
                textView.setText(text);
                // The view is made visible again because an earlier blank value may have hidden
                // it.
                if (textView.getVisibility() != View.VISIBLE) {
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private static void checkAndSetText(TextView textView, int stringResId, int emptyVisibility) {
        if (textView != null) {
            // Id 0 hides the view without looking up a resource. Any other id is resolved and then
            // goes through the same blank check.
            if (stringResId == ResourceUtils.INVALID_ID) {
                textView.setVisibility(emptyVisibility);
            } else {
                String text = textView.getResources().getString(stringResId);
                checkAndSetText(textView, text, emptyVisibility);
            }
        }
    }

    public static void checkAndSetTextGone(TextView textView, String text) {
        checkAndSetText(textView, text, View.GONE);
    }

    public static void checkAndSetTextGone(TextView textView, int stringResId) {
        checkAndSetText(textView, stringResId, View.GONE);
    }

    public static void checkAndSetTextGone(TextView textView, CharSequence text) {
        // A null CharSequence hides the view, as an empty one does.
        checkAndSetText(textView, text != null ? text.toString() : null, View.GONE);
    }

    public static void checkAndSetTextInvisible(TextView textView, String text) {
        checkAndSetText(textView, text, View.INVISIBLE);
    }

}
