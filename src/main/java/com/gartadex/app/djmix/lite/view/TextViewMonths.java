/*
 * Shows TextView text in the font_months asset font, which every constructor applies through
 * applyFont.
 */
package com.gartadex.app.djmix.lite.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewMonths extends TextView {
    public TextViewMonths(Context context) {
        super(context);
        applyFont();
    }

    public TextViewMonths(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextViewMonths(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        // Each new instance loads the font file from assets again and builds a new Typeface.
        Typeface myTypeFace = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/font_months.TTF");
        setTypeface(myTypeFace);
    }
}
