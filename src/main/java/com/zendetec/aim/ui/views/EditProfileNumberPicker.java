/*
 * A NumberPicker whose bounds come from the lowerBound and upperBound attributes in its layout
 * XML. The constructors that take an attribute set read them after the superclass is set up, while
 * the context-only constructor leaves the NumberPicker defaults.
 */
package com.zendetec.aim.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.zendetec.aim.R;

/**
 * Extends {@link NumberPicker} to read its minimum and maximum values from custom attributes.
 */
public class EditProfileNumberPicker extends NumberPicker {
    public EditProfileNumberPicker(Context context) {
        super(context);
    }

    public EditProfileNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomAttributes(attrs);

    }

    public EditProfileNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomAttributes(attrs);
    }

    private void applyCustomAttributes(AttributeSet attrs) {

        // With zero for both default style arguments, only the XML attributes and the theme supply
        // values.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EditProfileNumberPicker, 0, 0);

        // An unset minimum becomes 0 and an unset maximum becomes 1.
        setMinValue(typedArray.getInteger(R.styleable.EditProfileNumberPicker_lowerBound, 0));
        setMaxValue(typedArray.getInteger(R.styleable.EditProfileNumberPicker_upperBound, 1));
        // Recycling hands the array back for reuse, so it must not be read after this.
        typedArray.recycle();
    }
}
