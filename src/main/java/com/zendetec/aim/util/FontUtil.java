/*
 * Loads Lato typefaces from the fonts folder of the app's assets, one method per weight, each
 * reading its file through the given context's asset manager.
 */
package com.zendetec.aim.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtil {

    public static Typeface getLatoFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Reg.ttf");
    }

    public static Typeface getBoldLatoFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bol.ttf");
    }

    public static Typeface getThinLatoFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Lig.ttf");
    }

}
