/*
 * Models chat entries as five message variants sharing a text field; because the interface is
 * sealed, a when over ChatMessage can be exhaustive without an else branch.
 */
package com.soldavo.android.bean

import com.soldavo.android.bean.v4.Overlay

sealed interface ChatMessage {
    /**
     * Each variant overrides this, so callers can show text without checking the case.
     */
    val text: String

    /**
     * The default timestamp is read at construction; copy keeps the original value unless
     * overridden.
     */
    data class ResponseMessage(
        override val text: String,
        val caseId: String,
        val bottomMessage: String,
        val timestamp: Long = System.currentTimeMillis()
    ): ChatMessage

    data class Prompt(
        override val text: String,
        val timestamp: Long = System.currentTimeMillis()
    ) : ChatMessage

    data class ErrorData(
        override val text: String,
        val code: String,
        val timestamp: Long = System.currentTimeMillis()
    ): ChatMessage

    /**
     * Unlike the other variants, timestamp has no default; overlay is its only nullable field.
     */
    data class ResponseTitle(
        override val text: String,
        val timestamp: Long,
        val source: String,
        val artKey: String,
        val title: String,
        val id: String,
        val caseId: String,
        val kindId: String,
        val isKindEnabled: Boolean,
        val kindName: String,
        val kindPlural: String,
        val kindSingular: String,
        val artistName: String,
        val licenseType: LicenseType,
        val overlay: Overlay?,
        val bundledBingepass: Boolean,
        val lendingMessage: String,
        val refreshableAttributes: RefreshableChatAttributes
    ): ChatMessage

    data class FeedbackData (
        override val text: String,
        val caseId:String,
        val source: String,
        val timestamp: Long = System.currentTimeMillis()
    ): ChatMessage
}
