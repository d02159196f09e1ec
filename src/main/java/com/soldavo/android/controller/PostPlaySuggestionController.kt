/*
 * Commands from the screen shown after playback: rating the title, returning it, and the
 * terms-of-use review, acceptance and decline steps. Results go to the PostPlaySuggestionFragment
 * passed to onActive.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.WebContent
import com.soldavo.android.ui.fragment.PostPlaySuggestionFragment

interface PostPlaySuggestionController : Controller<PostPlaySuggestionFragment> {

    fun rateTitle(rating: Int)

    fun returnContent()

    fun acceptTermsAndPlayContent(termsDoc: WebContent, contentId: Long)

    fun declineTermsOfUse(termsDoc: WebContent)

    fun reviewTermsOfUse(kidsModeEnabled: Boolean, termsDoc: WebContent, contentId: Long, trackIndex: Int)
}
