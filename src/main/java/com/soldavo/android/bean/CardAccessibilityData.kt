package com.soldavo.android.bean

/**
 * A class that holds content description-impacting attributes for a card.
 */
data class CardAccessibilityData @JvmOverloads constructor (
        val title: String,
        val artist: String = "",
        val issueNumberDescription: String = "",
        val actionText: String = "",
        val kindLabel: String,
        val licenseLabel: String = "",
        val availabilityLabel: String = "",
        val marketingText: String = ""
)
