/*
 * An EditText that, when built from layout attributes, gets the Lato typeface, plain text input
 * and a transparent background. The context-only constructor applies none of these.
 */
package com.zendetec.aim.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zendetec.aim.util.FontUtil;

public class LatoEditText extends EditText {
    public LatoEditText(Context context) {
        super(context, null);
        //this should never be reached, but if it is, no font
    }

    public LatoEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setTypeface(FontUtil.getLatoFont(context));
        setInputType(InputType.TYPE_CLASS_TEXT);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
