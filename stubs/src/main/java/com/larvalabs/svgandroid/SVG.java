// Stand-in for svg-android's SVG (served by no registry here): holds the Picture that SVGParser
// recorded.
package com.larvalabs.svgandroid;

import android.graphics.Picture;

public class SVG {
    private final Picture mPicture;

    SVG(Picture picture) {
        mPicture = picture;
    }

    public Picture getPicture() {
        return mPicture;
    }
}
