/*
 * Shows TextView text in the OpenSans-Regular asset font, which every constructor applies through
 * applyFont.
 */
package com.gartadex.app.djmix.lite.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
        applyFont();
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        // Each new instance loads the font file from assets again and builds a new Typeface.
        Typeface roboto = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        setTypeface(roboto);
    }

}
