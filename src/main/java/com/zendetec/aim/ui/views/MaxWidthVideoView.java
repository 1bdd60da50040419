/*
 * Measures a video view so its width follows the parent's spec while its height follows the
 * device's screen width.
 */
package com.zendetec.aim.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A {@link VideoView} whose height is derived from the screen width and a fixed ratio when measuring.
 */
public class MaxWidthVideoView extends VideoView {
    private final float VIDEO_RATIO = 16f/9f;

    public MaxWidthVideoView(final Context context) {
        super(context);
    }

    public MaxWidthVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxWidthVideoView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height uses the screen width, not the measured width. On a 1080-pixel-wide screen it
        // is 1080 × 16/9 = 1920, whatever the parent offers, and the width still takes the spec's
        // size.
        int height = (int) (getResources().getDisplayMetrics().widthPixels * VIDEO_RATIO);
        setMeasuredDimension(width, height);
    }
}
