/*
 * Defines look-back periods for date filtering, each able to shift a Calendar backwards by its own
 * amount and each supplying label and content description resources. getMaxMinDatePair builds
 * today's local midnight and lets the constant's offset move it back, and toDateRange turns a
 * stored name back into a constant.
 */
package com.soldavo.android.bean.graphql

import com.soldavo.android.R
import java.util.Calendar

enum class DateRange {
    ALL {
        // ALL leaves the calendar unchanged, and getMaxMinDatePair returns before ever calling
        // this for ALL.
        override fun applyDateOffsetToCalendar(calendar: Calendar) {}
        override val stringId: Int
            get() = R.string.all_dates_label

        override val contentDescriptionId: Int
            get() = R.string.all_dates_content_description
    },
    LAST_7_DAYS {
        override fun applyDateOffsetToCalendar(calendar: Calendar) {
            calendar.add(Calendar.DAY_OF_MONTH, -7)
        }

        override val stringId: Int
            get() = R.string.last_7_days_label

        override val contentDescriptionId: Int
            get() = R.string.last_7_days_content_description
    },
    LAST_30_DAYS {
        override fun applyDateOffsetToCalendar(calendar: Calendar) {
            calendar.add(Calendar.DAY_OF_MONTH, -30)
        }

        override val stringId: Int
            get() = R.string.last_30_days_label

        override val contentDescriptionId: Int
            get() = R.string.last_30_days_content_description
    },
    LAST_3_MONTHS {
        override fun applyDateOffsetToCalendar(calendar: Calendar) {
            calendar.add(Calendar.MONTH, -3)
        }

        override val stringId: Int
            get() = R.string.last_3_months_label

        override val contentDescriptionId: Int
            get() = R.string.last_3_months_content_description
    },
    LAST_6_MONTHS {
        override fun applyDateOffsetToCalendar(calendar: Calendar) {
            calendar.add(Calendar.MONTH, -6)
        }

        override val stringId: Int
            get() = R.string.last_6_months_label

        override val contentDescriptionId: Int
            get() = R.string.last_6_months_content_description
    },
    LAST_12_MONTHS {
        override fun applyDateOffsetToCalendar(calendar: Calendar) {
            calendar.add(Calendar.MONTH, -12)
        }

        override val stringId: Int
            get() = R.string.last_12_months_label

        override val contentDescriptionId: Int
            get() = R.string.last_12_months_content_description
    };

    abstract fun applyDateOffsetToCalendar(calendar: Calendar)
    abstract val stringId: Int
    abstract val contentDescriptionId: Int

    /**
     * Returns (end, start) in epoch milliseconds, so the first value is the later time: end is
     * today's local midnight and start is that midnight moved back by the period. ALL instead
     * returns (0, 0). For example, on 15 March LAST_7_DAYS gives midnight on 15 March and midnight
     * on 8 March. Month offsets go through Calendar.add, so on 31 May LAST_3_MONTHS lands on the
     * last day of February.
     */
    fun getMaxMinDatePair(): Pair<Long, Long> {
        return if (this == ALL) {
            Pair(0L, 0L)
        } else {
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0

            // This value is read before the offset is applied because applyDateOffsetToCalendar
            // mutates this same calendar.
            val end = calendar.timeInMillis
            applyDateOffsetToCalendar(calendar)

            Pair(end, calendar.timeInMillis)
        }
    }

    companion object {
        /**
         * Matches exact, case-sensitive constant names; null, unrecognised text and "ALL" itself
         * all map to ALL.
         */
        fun toDateRange(value: String?): DateRange {
            return when(value) {
                LAST_7_DAYS.name -> LAST_7_DAYS
                LAST_30_DAYS.name -> LAST_30_DAYS
                LAST_3_MONTHS.name -> LAST_3_MONTHS
                LAST_6_MONTHS.name -> LAST_6_MONTHS
                LAST_12_MONTHS.name -> LAST_12_MONTHS
                else -> ALL
            }
        }
    }
}
