package com.soldavo.android.util;

public class HTMLViewportUtil {

    /**
     * Parses a bare number, or a number before "px" or "pt". The fraction is dropped: "12.7px"
     * gives 12, "9pt" gives 9. Null or unparseable input gives 0.
     */
    public static int convertStringDimensionToInteger(final String viewportDimension) {
        int i = 0;
        try {
            i = Double.valueOf(viewportDimension).intValue();
        } catch (Throwable t) {
            try {
                String tmp = viewportDimension.split("px")[0];
                i = Double.valueOf(tmp).intValue();
            } catch (Throwable t2) {
                try {
                    String tmp = viewportDimension.split("pt")[0];
                    i = Double.valueOf(tmp).intValue();
                } catch (Throwable t22) {
                }
            }
        }
        return i;
    }

}
