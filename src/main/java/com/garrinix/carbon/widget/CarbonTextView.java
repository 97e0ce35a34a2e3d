/*
 * A text view that applies a font by name through TypefaceManager. The font comes either from a
 * style enum attribute, mapped to a name resource supplied by the app's font provider, or from a
 * fontName attribute. The style attribute wins when both are set, and a null or empty name falls
 * back to the regular font.
 */
package com.garrinix.carbon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.garrinix.carbon.R;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.utils.TypefaceManager;

public class CarbonTextView extends AppCompatTextView {
    private static final int STYLE_INVALID = -1;
    private static final int STYLE_REGULAR = 0;
    private static final int STYLE_MEDIUM = 1;
    private static final int STYLE_BOLD = 2;
    private static final int STYLE_LIGHT = 3;

    public CarbonTextView(Context context) {
        this(context, null);
    }

    public CarbonTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarbonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor no attributes are read and no custom typeface is applied.
        if (isInEditMode()) {
            return;
        }

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CarbonTextView, defStyleAttr, 0);

        int style = arr.getInt(R.styleable.CarbonTextView_carbonFontStyle, STYLE_INVALID);
        String fontName = arr.getString(R.styleable.CarbonTextView_fontName);
        arr.recycle();

        // The style attribute takes priority: fontName is used only when carbonFontStyle is
        // absent, and it falls back to the regular font when it is empty too.
        if (style == STYLE_INVALID) {
            setFont(fontName);
        } else {
            setFont(getFontNameForStyle(style));
        }
    }

    /**
     * Returns a string resource id, not a name. Any value outside the four styles maps to the
     * regular font.
     */
    private int getFontNameForStyle(int style) {
        int resId;
        switch (style) {
            case STYLE_REGULAR:
                resId = CarbonApp.getInstance().getFontProvider().getRegularFontNameResId();
                break;
            case STYLE_MEDIUM:
                resId = CarbonApp.getInstance().getFontProvider().getMediumFontNameResId();
                break;
            case STYLE_BOLD:
                resId = CarbonApp.getInstance().getFontProvider().getBoldFontNameResId();
                break;
            case STYLE_LIGHT:
                resId = CarbonApp.getInstance().getFontProvider().getLightFontNameResId();
                break;
            default:
                resId = CarbonApp.getInstance().getFontProvider().getRegularFontNameResId();
                break;
        }
        return resId;
    }

    /**
     * Set font for this text view.
     * @param fontRes font name resource id
     */
    public void setFont(int fontRes) {
        setFont(getResources().getString(fontRes));
    }

    public void setFont(String fontName) {
        // A null or empty name resolves to the provider's regular font name.
        if (TextUtils.isEmpty(fontName)) {
            fontName = getResources().getString(getFontNameForStyle(STYLE_REGULAR));
        }
        Typeface font = TypefaceManager.getTypeface(getContext(), fontName);
        setTypeface(font);
    }

    public void changeTextSize(int sp) {
        // Adds a delta in sp to the current pixel size. At a scaled density of 2.0,
        // changeTextSize(3) on 30px text gives 36px; a negative sp shrinks the text.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
    }
}
