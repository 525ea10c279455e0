/*
 * Static helpers that round floats, turn digit strings with an implied decimal point into floats,
 * and render floats as text. Every method catches its own exceptions, logs them under the class
 * name through LogUtil, and returns a fallback: the input for rounding, 0 for parsing, and null
 * for the string methods. The three formatting methods share one DecimalFormat. Each call resets
 * the fraction digits, symbols and grouping flag it relies on before formatting, so settings left
 * by an earlier call do not carry over.
 */
package de.sylarex.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class NumberUtil {

    private final static String className = NumberUtil.class.getName();

    // ----------------------------------------------------------------------------------------------

    private static final DecimalFormat decimalFormat = new DecimalFormat();

    // ----------------------------------------------------------------------------------------------

    public final static float roundFloatValue(float d, int decimalPlace) {
        float f = d;
        try {
            // new BigDecimal(float) takes the exact binary value, and setScale with HALF_UP rounds
            // it, so 1.125f with 2 places becomes 1.13. If anything throws, the unrounded input is
            // returned.
            BigDecimal bd = new BigDecimal(d);
            bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
            f = bd.floatValue();
        } catch (Exception e) {
            LogUtil.e(className, "roundFloatValue value:"+d+" fractionalDigits:"+decimalPlace, e);
        }
        return f;
    }

    public final static float convertStringToFloat(String value, int fractionalDigits) {
        float f = 0.0f;
        try {
            // The string holds digits with an implied decimal point, and movePointLeft inserts it,
            // so "12345" with 2 becomes 123.45. Text that BigDecimal can't parse leaves the result
            // at 0.
            BigDecimal bd = new BigDecimal(value);
            bd = bd.movePointLeft(fractionalDigits);
            f = bd.floatValue();
        } catch (Exception e) {
            LogUtil.e(className, "convertStringToFloat value:"+value+" fractionalDigits:"+fractionalDigits, e);
        }
        return f;
    }

    public final static String floatValueToString(float value) {
        String str = null;
        try {
            // The exact decimal expansion of the float is shifted right by its own scale, which
            // drops the decimal point. For example, 1.25f has scale 2 and becomes "125", while 3f
            // has scale 0 and stays "3".
            BigDecimal bd = new BigDecimal(value);
            int scale = bd.scale();
            bd = bd.movePointRight(scale);
            str = bd.toString();
        } catch (Exception e) {
            LogUtil.e(className, "floatValueToString value:"+value, e);
        }
        return str;
    }

    public final static String formatedFloatValue(float value, int fractionalDigits) {
        String formated = null;

        decimalFormat.setMaximumFractionDigits(fractionalDigits);
        decimalFormat.setMinimumFractionDigits(fractionalDigits);
        // DecimalFormatSymbols() uses the default locale, so both separators follow it; 1234.5f
        // with 2 digits prints as 1,234.50 under an English locale.
        decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols());
        decimalFormat.setGroupingSize(3);
        decimalFormat.setGroupingUsed(true);

        try {
            formated = decimalFormat.format(value);
        } catch (Exception e) {
            LogUtil.e(className, "formatedFloatValue value:"+value+" fractionalDigits:"+fractionalDigits, e);
        }

        return formated;
    }

    public final static String formatedFloatValueWithoutSeperator(float value, int fractionalDigits) {
        String formated = null;

        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // The decimal separator becomes a space, which replaceAll then strips. With grouping off,
        // 12.5f with 2 digits renders as "12 50" and then "1250".
        dfs.setDecimalSeparator(' ');

        decimalFormat.setMaximumFractionDigits(fractionalDigits);
        decimalFormat.setMinimumFractionDigits(fractionalDigits);
        decimalFormat.setDecimalFormatSymbols(dfs);
        decimalFormat.setGroupingUsed(false);

        try {
            formated = decimalFormat.format(value);
            formated = formated.replaceAll(" ", "");
        } catch (Exception e) {
            LogUtil.e(className, "formatedFloatValueWithoutSeperator value:"+value+" fractionalDigits:"+fractionalDigits, e);
        }

        return formated;
    }

    public final static String formatedStringValue(String value, int fractionalDigits) {
        String formated = null;

        decimalFormat.setMaximumFractionDigits(fractionalDigits);
        decimalFormat.setMinimumFractionDigits(fractionalDigits);
        decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols());
        decimalFormat.setGroupingSize(3);
        decimalFormat.setGroupingUsed(true);

        try {
            // The digits are read with the same fractionalDigits that format them, so "123456"
            // with 2 becomes 1234.56 and prints as 1,234.56 in an English locale. Unparsable text
            // yields 0 from convertStringToFloat, which formats as 0.00 rather than null. Passing
            // through a float keeps only about seven significant digits.
            float valueFloat = convertStringToFloat(value, fractionalDigits);
            formated = decimalFormat.format(valueFloat);
        } catch (Exception e) {
            LogUtil.e(className, "getFormatedStringValue value:"+value+" fractionalDigits:"+fractionalDigits, e);
        }

        return formated;
    }

}
