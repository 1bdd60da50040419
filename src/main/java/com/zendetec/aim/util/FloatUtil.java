package com.zendetec.aim.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Utility methods that relate to float values
 */
public class FloatUtil {

    /**
     * This method is used when we only want to return one decimal place after a decimal point given
     * float value. Halves are rounded up.
     * @param value we want to decimal place adjust
     * @return float rounded to 1 decimal place
     */
    public static float roundToOneDecimalPlace(float value) {
        // Locale.ENGLISH fixes the decimal separator to a period, so Float.parseFloat below can
        // read the formatted text back; a comma separator would make parsing fail.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        // The pattern keeps at most one fraction digit and drops trailing zeros, e.g. 2.25f
        // formats as "2.3" and 4.0f as "4".
        DecimalFormat decimalFormat = new DecimalFormat("##.#", otherSymbols); //we always want the number to be in decimal format
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);//Halves are rounded up
        String formattedfloat = decimalFormat.format(value);
        return Float.parseFloat(formattedfloat);
    }

    /**
     * This method is used when we only want to return no decimal digits after a decimal point given
     * float value.
     * @param value we want to decimal place adjust
     * @return float rounded to no decimal places
     */
    public static int roundToWholeNumber(float value) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        // This pattern has no fraction digits and no rounding mode is set, so DecimalFormat's
        // default half-even rounding applies here, e.g. 2.5f gives "2" and 3.5f gives "4".
        // Math.round then only sees whole numbers.
        DecimalFormat decimalFormat = new DecimalFormat("###", otherSymbols);
        String formattedfloat = decimalFormat.format(value);
        Float floatVal = Float.valueOf(formattedfloat);
        return Math.round(floatVal);
    }
}
