package com.zendetec.aim.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zendetec.aim.util.FontUtil;

/**
 * A TextView that uses the default Lato typeface for its font.
 */
public class LatoTextView extends TextView {

    /**
     * Every constructor applies the font, so views built in code and from XML look the same.
     */
    public LatoTextView(Context context) {
        super(context);
        setLatoFont();
    }

    public LatoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLatoFont();
    }

    public LatoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLatoFont();
    }

    /** Sets the Lato font for this TextView. */
    private void setLatoFont() {
        Typeface font = FontUtil.getLatoFont(getContext());
        // NORMAL style keeps the regular Lato face with no synthetic styling.
        setTypeface(font, Typeface.NORMAL);
    }
}
