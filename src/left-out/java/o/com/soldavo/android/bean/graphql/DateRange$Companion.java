/*
 * Turns a date-range name into its DateRange constant by exact, case-sensitive match, falling back
 * to ALL for null or unknown text.
 */
package o.com.soldavo.android.bean.graphql;

public final class DateRange$Companion {
    public static DateRange toDateRange(String str) {
        if (str == null) {
            return DateRange.ALL;
        }
        switch (str) {
            case "LAST_3_MONTHS":
                return DateRange.LAST_3_MONTHS;
            case "LAST_6_MONTHS":
                return DateRange.LAST_6_MONTHS;
            case "LAST_7_DAYS":
                return DateRange.LAST_7_DAYS;
            case "LAST_30_DAYS":
                return DateRange.LAST_30_DAYS;
            case "LAST_12_MONTHS":
                return DateRange.LAST_12_MONTHS;
            // Any text not listed lands here, e.g. "last_7_days" in lower case or the literal
            // "ALL".
            default:
                return DateRange.ALL;
        }
    }
}
