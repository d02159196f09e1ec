/*
 * Holds one string, separator, and puts it to three uses. It is the delimiter when appendTo joins
 * items. It is the base prefix of every library user REST path that the Url methods build. It is
 * also the message or text for the Gson ObjectConstructor and toString behaviours that classId
 * selects. Both fields are fixed at construction.
 */
package com.soldavo.android.util.base

import com.google.gson.JsonIOException
import com.google.gson.internal.ObjectConstructor
import java.io.IOException
import java.util.Objects

public class Joiner : ObjectConstructor<Any> {
    // Selects the behaviour of construct() and toString()
    public val classId: Int
    public val separator: String?

    public constructor(separator: String?, classId: Int, unusedFlag: Boolean) {
        this.classId = classId
        this.separator = separator
    }

    public constructor(separator: String, classId: Int) {
        this.classId = classId
        this.separator = separator
    }

    /**
     * Appends items to the builder with separator only between them, so a, b, c with ", " give "a,
     * b, c", and an empty iterator appends nothing. CharSequences go in as they are, and other
     * items go in through toString.
     */
    public fun appendTo(joiner: StringBuilder, parts: Iterator<*>) {
        try {
            if (parts.hasNext()) {
                val first = parts.next()
                // A null item throws NullPointerException, leaving any items before it already
                // appended.
                Objects.requireNonNull(first)
                joiner.append(if (first is CharSequence) first else first.toString())
                while (parts.hasNext()) {
                    // A null separator appends the text "null", as StringBuilder does for a null
                    // String.
                    joiner.append(separator)
                    val next = parts.next()
                    Objects.requireNonNull(next)
                    joiner.append(if (next is CharSequence) next else next.toString())
                }
            }
        } catch (e: IOException) {
            throw AssertionError(e)
        }
    }

    /**
     * Always throws JsonIOException with separator as the message, whatever classId is, so Gson
     * fails whenever it asks this constructor for an instance.
     */
    override fun construct(): Any = when (classId) {
        1 -> throw JsonIOException(separator)
        else -> throw JsonIOException(separator)
    }

    public fun hideTitleRequestUrl(libraryId: Long, userId: String, titleRequestId: String?): String {
        // Paths insert the ids as given, with no encoding, and a null id is written as "null".
        // With separator "B", user "u1", library 7 and request "r3", this gives
        // B/users/u1/patrons/7/title-requests/hide/r3.
        return "$separator/users/$userId/patrons/$libraryId/title-requests/hide/$titleRequestId"
    }

    override fun toString(): String = when (classId) {
        // classId 5 shows separator in angle brackets, so "x" becomes "<x>". Any other classId
        // falls back to the default object text.
        5 -> "<$separator>"
        else -> super.toString()
    }

    public fun userHoldsUrl(userId: String, holdId: String): String {
        // With separator "B", user "u1" and hold "h2", this gives B/users/u1/holds/h2.
        return "$separator/users/$userId/holds/$holdId"
    }

    public fun userPatronDeclineHoldUrl(libraryId: Long, userId: String, holdId: String?): String {
        return "$separator/users/$userId/patrons/$libraryId/holds/$holdId/decline"
    }

    public fun userPatronHoldsStatusUrl(libraryId: Long, userId: String): String {
        return "$separator/users/$userId/patrons/$libraryId/holds/status"
    }

    public fun userPatronHoldsUrl(libraryId: Long, userId: String, id: String): String {
        return "$separator/users/$userId/patrons/$libraryId/holds/$id"
    }

    public fun userPatronSnoozeHoldUrl(libraryId: Long, userId: String, holdId: String?): String {
        return "$separator/users/$userId/patrons/$libraryId/holds/$holdId/snooze"
    }

    public fun userPatronSuspendHoldUrl(libraryId: Long, userId: String, holdId: String?): String {
        return "$separator/users/$userId/patrons/$libraryId/holds/$holdId/suspend"
    }

    public fun userPatronTitleRequestsStatusUrl(libraryId: Long, userId: String): String {
        return "$separator/users/$userId/patrons/$libraryId/title-requests/status"
    }

    public fun userPatronTitleRequestsUrl(libraryId: Long, userId: String, id: String): String {
        return "$separator/users/$userId/patrons/$libraryId/title-requests/$id"
    }

    public fun userPatronUnsuspendUrl(libraryId: Long, userId: String, holdId: String?): String {
        return "$separator/users/$userId/patrons/$libraryId/holds/$holdId/unsuspend"
    }

    public fun userTitleRequestsUrl(userId: String, requestId: String): String {
        return "$separator/users/$userId/title-requests/$requestId"
    }

}
