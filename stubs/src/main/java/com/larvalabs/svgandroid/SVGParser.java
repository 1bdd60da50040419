// Stand-in for svg-android's SVGParser (served by no registry here): a plain renderer that records
// the filled shapes of a simple SVG (rect, circle, ellipse, polygon, and paths of straight lines)
// in their fill colours into a Picture the size of the <svg> element. Strokes, gradients,
// transforms and curves are not drawn.
package com.larvalabs.svgandroid;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGParser {
    private static final Pattern NUMBER = Pattern.compile("-?\\d*\\.?\\d+(?:[eE][-+]?\\d+)?");
    private static final Pattern PATH_TOKEN = Pattern.compile("[MmLlHhVvZz]|-?\\d*\\.?\\d+(?:[eE][-+]?\\d+)?");

    public static SVG getSVGFromString(String svgString) {
        Picture picture = new Picture();
        Canvas canvas = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(svgString));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("svg")) {
                    canvas = picture.beginRecording((int) Math.ceil(number(parser, "width")), (int) Math.ceil(number(parser, "height")));
                    float[] viewBox = numbers(parser.getAttributeValue(null, "viewBox"));
                    if (viewBox.length == 4) {
                        canvas.scale(number(parser, "width") / viewBox[2], number(parser, "height") / viewBox[3]);
                        canvas.translate(-viewBox[0], -viewBox[1]);
                    }
                } else if (canvas != null) {
                    drawShape(canvas, parser);
                }
            }
        } catch (Exception e) {
            // Failures surface as IllegalArgumentException here, whereas svg-android throws its
            // own SVGParseException.
            throw new IllegalArgumentException("SVG could not be parsed", e);
        }
        if (canvas != null) {
            picture.endRecording();
        }
        return new SVG(picture);
    }

    private static void drawShape(Canvas canvas, XmlPullParser parser) {
        String fill = parser.getAttributeValue(null, "fill");
        // A shape with no fill attribute is skipped here, whereas the SVG standard fills it black,
        // and a fill set inside a style attribute is not read.
        if (fill == null || fill.equals("none")) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(fill));
        switch (parser.getName()) {
            case "rect":
                float x = number(parser, "x");
                float y = number(parser, "y");
                canvas.drawRect(x, y, x + number(parser, "width"), y + number(parser, "height"), paint);
                break;
            case "circle":
                canvas.drawCircle(number(parser, "cx"), number(parser, "cy"), number(parser, "r"), paint);
                break;
            case "ellipse":
                float cx = number(parser, "cx");
                float cy = number(parser, "cy");
                float rx = number(parser, "rx");
                float ry = number(parser, "ry");
                canvas.drawOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), paint);
                break;
            case "polygon":
                canvas.drawPath(polygon(numbers(parser.getAttributeValue(null, "points"))), paint);
                break;
            case "path":
                canvas.drawPath(path(parser.getAttributeValue(null, "d")), paint);
                break;
            // Line and polyline elements land here and draw nothing, though svg-android draws
            // both.
            default:
                break;
        }
    }

    private static float number(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            return 0;
        }
        Matcher matcher = NUMBER.matcher(value);
        return matcher.find() ? Float.parseFloat(matcher.group()) : 0;
    }

    private static float[] numbers(String text) {
        if (text == null) {
            return new float[0];
        }
        Matcher matcher = NUMBER.matcher(text);
        float[] values = new float[text.length()];
        int count = 0;
        while (matcher.find()) {
            values[count++] = Float.parseFloat(matcher.group());
        }
        float[] result = new float[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }

    private static Path polygon(float[] points) {
        Path path = new Path();
        for (int i = 0; i + 1 < points.length; i += 2) {
            if (i == 0) {
                path.moveTo(points[i], points[i + 1]);
            } else {
                path.lineTo(points[i], points[i + 1]);
            }
        }
        path.close();
        return path;
    }

    /** Paths of M, L, H, V and Z commands, absolute (upper case) or relative (lower case). */
    private static Path path(String d) {
        Path path = new Path();
        if (d == null) {
            return path;
        }
        Matcher matcher = PATH_TOKEN.matcher(d);
        char command = 'M';
        float x = 0;
        float y = 0;
        float startX = 0;
        float startY = 0;
        while (matcher.find()) {
            String token = matcher.group();
            if (Character.isLetter(token.charAt(0))) {
                command = token.charAt(0);
                if (command == 'Z' || command == 'z') {
                    path.close();
                    x = startX;
                    y = startY;
                }
                continue;
            }
            float value = Float.parseFloat(token);
            boolean relative = Character.isLowerCase(command);
            switch (Character.toUpperCase(command)) {
                case 'H':
                    x = relative ? x + value : value;
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = relative ? y + value : value;
                    path.lineTo(x, y);
                    break;
                case 'M':
                case 'L':
                    if (!matcher.find()) {
                        return path;
                    }
                    float second = Float.parseFloat(matcher.group());
                    x = relative ? x + value : value;
                    y = relative ? y + second : second;
                    if (Character.toUpperCase(command) == 'M') {
                        path.moveTo(x, y);
                        startX = x;
                        startY = y;
                        // Further pairs after a move are lines.
                        command = relative ? 'l' : 'L';
                    } else {
                        path.lineTo(x, y);
                    }
                    break;
                default:
                    break;
            }
        }
        return path;
    }
}
