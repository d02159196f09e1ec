package com.soldavo.android.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A point in time in milliseconds since the epoch, read from and written as RFC 3339 text
 * ("2024-03-05T14:30:00.000-05:00", or "2024-03-05" when dateOnly). tzShift is the offset from
 * UTC in minutes used for the text; null means the device's time zone at that instant.
 */
class DateTime(val dateOnly: Boolean, val value: Long, tzShift: Int?) {

    val tzShift: Int = tzShift ?: (TimeZone.getDefault().getOffset(value) / 60000)

    constructor(value: Long) : this(false, value, null)

    fun toStringRfc3339(): String {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.timeInMillis = value + tzShift * 60000L
        val text = StringBuilder(String.format(Locale.US, "%04d-%02d-%02d",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)))
        if (dateOnly) {
            return text.toString()
        }
        text.append(String.format(Locale.US, "T%02d:%02d:%02d.%03d",
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND)))
        if (tzShift == 0) {
            text.append('Z')
        } else {
            val shift = Math.abs(tzShift)
            text.append(if (tzShift > 0) '+' else '-')
                    .append(String.format(Locale.US, "%02d:%02d", shift / 60, shift % 60))
        }
        return text.toString()
    }

    override fun toString(): String = toStringRfc3339()

    companion object {
        private val RFC3339 = Regex(
                "^(\\d{4})-(\\d{2})-(\\d{2})(?:[Tt ](\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d+))?)?([Zz]|[+-]\\d{2}:\\d{2})?$")

        /**
         * Parses RFC 3339 text. A date alone gives a dateOnly value at midnight UTC; a time
         * without an offset is read as UTC. Text that doesn't match throws NumberFormatException.
         */
        @JvmStatic
        fun parseRfc3339(text: String?): DateTime {
            val match = RFC3339.matchEntire(text?.trim() ?: "")
                    ?: throw NumberFormatException("Invalid date/time format: $text")
            val g = match.groupValues
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            calendar.clear()
            calendar.set(g[1].toInt(), g[2].toInt() - 1, g[3].toInt())
            val dateOnly = g[4].isEmpty()
            if (!dateOnly) {
                calendar.set(Calendar.HOUR_OF_DAY, g[4].toInt())
                calendar.set(Calendar.MINUTE, g[5].toInt())
                calendar.set(Calendar.SECOND, g[6].toInt())
                if (g[7].isNotEmpty()) {
                    calendar.set(Calendar.MILLISECOND, (g[7] + "00").substring(0, 3).toInt())
                }
            }
            var shift = 0
            val zone = g[8]
            if (zone.length > 1) {
                shift = zone.substring(1, 3).toInt() * 60 + zone.substring(4, 6).toInt()
                if (zone[0] == '-') shift = -shift
            }
            return DateTime(dateOnly, calendar.timeInMillis - shift * 60000L, shift)
        }

        /**
         * The month and day of an RFC 3339 date for display ("March 5"), or null when the text is
         * null, blank or not a date.
         */
        @JvmStatic
        fun parseRfc3339MonthDate(text: String?): String? =
                try {
                    if (text.isNullOrBlank()) null
                    else parseRfc3339(text).let { d ->
                        SimpleDateFormat("MMMM d", Locale.getDefault()).apply {
                            if (d.dateOnly) timeZone = TimeZone.getTimeZone("UTC")
                        }.format(Date(d.value))
                    }
                } catch (e: NumberFormatException) {
                    null
                }
    }
}
