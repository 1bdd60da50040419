package com.zendetec.aim.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zendetec.aim.util.FontUtil;

/**
 * A TextView that uses the LatoBold typeface for its font.
 */
public class LatoBoldTextView extends TextView {

    /**
     * Every constructor applies the font, so views built in code and from XML look the same.
     */
    public LatoBoldTextView(Context context) {
        super(context);
        setLatoFont();
    }

    public LatoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLatoFont();
    }

    public LatoBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLatoFont();
    }

    /** Sets the Lato bold font for this TextView. */
    private void setLatoFont() {
        Typeface font = FontUtil.getBoldLatoFont(getContext());
        // NORMAL style is passed because the typeface itself is already bold.
        setTypeface(font, Typeface.NORMAL);
    }
}
