/*
 * Immutable value describing one episode: its identity, season number, license type, lending
 * status and title.
 */
package com.soldavo.android.bean

data class PromptEpisode(
        val id: String,
        val licenseType: String,
        val seasonNumber: Int,
        val status: LendingStatus,
        val title: String
)
