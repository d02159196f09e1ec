/*
 * Turns HTML viewport meta values into integers: generateViewPortDimensions handles the key/value
 * entries and convertStringDimensionToInteger parses each number.
 */
package com.soldavo.android.util;

import android.graphics.Point;

public class HTMLViewportUtil {

    /**
     * Tries the whole string as a number, then the text before "px", then the text before "pt",
     * truncating toward zero, and returns 0 when all fail. E.g. "600.7" gives 600 and "320px"
     * gives 320; for "12pt" the px split leaves "12pt", so only the pt try reads 12;
     * "device-width" gives 0.
     */
    public static int convertStringDimensionToInteger(final String viewportDimension) {
        int dimension = 0;
        try {
            dimension = Double.valueOf(viewportDimension).intValue();
        } catch (Throwable t) {
            try {
                String number = viewportDimension.split("px")[0];
                dimension = Double.valueOf(number).intValue();
            } catch (Throwable t2) {
                try {
                    String number = viewportDimension.split("pt")[0];
                    dimension = Double.valueOf(number).intValue();
                } catch (Throwable t22) {
                }
            }
        }
        return dimension;
    }

    /**
     * Reads width and height from a viewport meta content such as "width=600, height=800". A
     * missing or unreadable value stays 0, and null content gives (0, 0).
     */
    public static Point generateViewPortDimensions(final String viewportContent) {
        Point dimensions = new Point();
        if (viewportContent == null) {
            return dimensions;
        }
        // Entries are split on commas or semicolons; those without exactly one '=' are skipped,
        // and a later width or height overwrites an earlier one.
        for (String entry : viewportContent.split("[,;]")) {
            String[] keyValue = entry.split("=");
            if (keyValue.length == 2 && keyValue[0].trim().equalsIgnoreCase("width")) {
                dimensions.x = convertStringDimensionToInteger(keyValue[1].trim());
            } else if (keyValue.length == 2 && keyValue[0].trim().equalsIgnoreCase("height")) {
                dimensions.y = convertStringDimensionToInteger(keyValue[1].trim());
            }
        }
        return dimensions;
    }

}
