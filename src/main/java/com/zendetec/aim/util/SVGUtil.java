package com.zendetec.aim.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Utility holder class to get SVG stored as a string value and emitted
 * an SVG drawable.
 */
public class SVGUtil {

    public static String getSVGStringFromRawID(Resources res, int rawID) {
        InputStream inStream = res.openRawResource(rawID);
        // "\\A" matches only the start of input, so next() returns the whole resource as one
        // token. An empty resource yields "". Closing the scanner closes the stream.
        try (Scanner s = new Scanner(inStream).useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /**
     * Checks whether a muscle is shown on the front of the body.
     * @param muscLabel muscle label to check
     * @return true if the muscle is shown on the front, false otherwise.
     */
    public static boolean isMuscleOnFront(String muscLabel) {
        boolean isOnFront;
        // Labels must match exactly in lowercase. Any other label counts as not on the front, and
        // a null label throws NullPointerException.
        switch(muscLabel) {
            case "chest":
            case "biceps" :
            case "quads":
            case "shoulders":
            case "abs":
            case "forearms":
                isOnFront = true;
                break;
            default:
                isOnFront = false;
                break;
        }

        return isOnFront;
    }

    /**
     * Creates and returns the drawable for the svg string passed in, scaled to the given size.
     *
     * @param svgString svg source, may be null
     * @param width drawable width
     * @param height drawable height
     * @return drawable of the svg, or null if svgString is null
     */
    public static Drawable getDrawableForSVGStringAndDimens(String svgString, int width, int height) {

        // Callers must handle a null drawable when no SVG source is given.
        if (svgString == null) {
            return null;
        }

        SVG svg = SVGParser.getSVGFromString(svgString);
        Picture picture = svg.getPicture();
        Picture newPic = new Picture();
        // The parsed picture is redrawn into a fresh recording of exactly width by height.
        Canvas c = newPic.beginRecording(width, height);
        // drawPicture stretches the source to fill the Rect, so the aspect ratio is not kept when
        // the sizes differ.
        c.drawPicture(picture, new Rect(0, 0, width, height));
        newPic.endRecording();
        return new PictureDrawable(newPic);
    }
}
