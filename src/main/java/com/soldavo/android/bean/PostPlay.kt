/*
 * Groups a rating, an early-return flag, an optional suggestion and a list of titles. Equals and
 * hashCode cover all four fields, so two instances with the same values match.
 */
package com.soldavo.android.bean

import com.soldavo.android.bean.v4.TitleListItem

class PostPlay(
        val currentRating: Int = 0,
        val suggestReturn: Boolean = false,
        val suggestedNext: PostPlaySuggestion? = null,
        val suggestedTitles: ArrayList<*> = ArrayList<TitleListItem>()) {

    override fun hashCode(): Int {
        var result = currentRating
        result = 31 * result + suggestReturn.hashCode()
        // A null suggestedNext adds 0, so an absent suggestion still gives a stable hash.
        result = 31 * result + (suggestedNext?.hashCode() ?: 0)
        result = 31 * result + suggestedTitles.hashCode()
        return result
    }

    override fun toString(): String {
        return "PostPlay(currentRating=$currentRating, suggestReturn=$suggestReturn, suggestedNext=$suggestedNext, suggestedTitles=$suggestedTitles)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PostPlay) return false

        if (currentRating != other.currentRating) return false
        if (suggestReturn != other.suggestReturn) return false
        if (suggestedNext != other.suggestedNext) return false
        // Lists compare element by element, so two different lists holding equal items in the same
        // order count as equal.
        if (suggestedTitles != other.suggestedTitles) return false

        return true
    }
}
