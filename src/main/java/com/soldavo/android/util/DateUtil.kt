package com.soldavo.android.util

import com.soldavo.android.R
import com.soldavo.android.service.Framework
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Date formats and the lending messages built from due, reserve, snooze and last-played times.
 * Times are epoch milliseconds; messages count from the device clock.
 */
object DateUtil {

    @JvmField
    val CONTENT_DETAILS_RETURN_DATE_FORMAT: DateFormat = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())

    @JvmField
    val CONTENT_DETAILS_RETURN_TIME_FORMAT: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())

    @JvmField
    val COMING_SOON_TIME_FORMAT: DateFormat = SimpleDateFormat("MMMM d, yyyy", Locale.getDefault())

    @JvmStatic
    fun formatContentDetailsReturnDate(date: Date): String = CONTENT_DETAILS_RETURN_DATE_FORMAT.format(date)

    @JvmStatic
    fun formatContentDetailsReturnTime(date: Date): String = CONTENT_DETAILS_RETURN_TIME_FORMAT.format(date)

    /**
     * "3 days left", "5 hours left" or "Less than 1 hour left" until dueTime; a time already
     * past gives the less-than-an-hour message.
     */
    @JvmStatic
    fun getCircTimeRemainingMessage(dueTime: Long): String {
        val context = Framework.applicationContext
        val remaining = dueTime - System.currentTimeMillis()
        val days = TimeUnit.MILLISECONDS.toDays(remaining)
        val hours = TimeUnit.MILLISECONDS.toHours(remaining)
        return when {
            days > 1 -> context.getString(R.string.circ_days_remaining_message, days.toInt())
            hours >= 1 -> context.getString(R.string.circ_hours_remaining_message, hours.toInt())
            else -> context.getString(R.string.circ_less_than_one_hour_remaining_message)
        }
    }

    /**
     * How long a reserved hold stays reserved, in hours, or in minutes under an hour. With
     * roundUp false the count is the whole hours or minutes left; with it true a part hour or
     * minute counts as one more.
     */
    @JvmStatic
    fun getReservedHoldCardMessage(reserveUntil: Long, roundUp: Boolean): String {
        val context = Framework.applicationContext
        val remaining = reserveUntil - System.currentTimeMillis()
        val extra = if (roundUp) 1 else 0
        val hours = TimeUnit.MILLISECONDS.toHours(remaining)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(remaining)
        return when {
            hours > 1 -> context.getString(R.string.reserved_hold_time_remaining_message, hours.toInt() + extra)
            hours == 1L -> context.getString(R.string.reserved_hold_one_hour_remaining_message)
            minutes > 1 -> context.getString(R.string.reserved_hold_minutes_remaining_message, minutes.toInt() + extra)
            else -> context.getString(R.string.reserved_hold_one_minute_remaining_message)
        }
    }

    /**
     * The date a snoozed or suspended hold becomes active again, e.g. "Mar 5, 2025".
     */
    @JvmStatic
    fun getSnoozedAndSuspendedHoldMessage(until: Long): String = CONTENT_DETAILS_RETURN_DATE_FORMAT.format(Date(until))

    /**
     * "Last played Mar 5, 2025" from an RFC 3339 time, or "" when there is none or it can't be
     * read.
     */
    @JvmStatic
    fun getBundledContentLastPlayedMessage(lastPlayed: String?): String =
            try {
                if (lastPlayed.isNullOrBlank()) ""
                else Framework.applicationContext.getString(R.string.bundled_content_last_played_message,
                        CONTENT_DETAILS_RETURN_DATE_FORMAT.format(Date(DateTime.parseRfc3339(lastPlayed).value)))
            } catch (e: NumberFormatException) {
                ""
            }
}
