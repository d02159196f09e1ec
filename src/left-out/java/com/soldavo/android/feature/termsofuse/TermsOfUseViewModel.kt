/*
 * Loads the terms-of-use HTML through the repository and publishes it, with the kept scroll
 * position and button state, as a TermsDocumentLoaded event on a shared flow. loadTerms either
 * fetches again or re-emits the cached termsDoc, depending on screenRotated.
 * updateScreenRotationStatus sets screenRotated from the last recorded orientation, so it has to
 * run before loadTerms. A failed or non-success fetch is swallowed by runCatching and emits
 * nothing.
 */
package com.soldavo.android.feature.termsofuse

import android.content.res.Configuration
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldavo.android.bean.TermsResult
import com.soldavo.android.bean.WebContent
import com.soldavo.android.service.Framework
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class TermsOfUseViewModel(
    private val termsOfUseRepository: TermsOfUseRepository =
        Framework.instance.termsRepository
) : ViewModel() {

    /**
     * With no replay and no buffer, an emit made while nothing collects is dropped, so the screen
     * must be collecting before loadTerms runs.
     */
    private val _termsOfUseDocumentUiState = MutableSharedFlow<TermsOfUseDocumentUiState>()
    val termsOfUseDocumentUiState = _termsOfUseDocumentUiState.asSharedFlow()

    var scrollPosition = 0
    var buttonActive = false
    /**
     * Holds blank fields until the first successful fetch replaces it, and is what a re-emit after
     * rotation publishes.
     */
    private var termsDoc = WebContent(baseUrl = "", data = "", mimeType = "", encoding = "", docId = "")
    private val visibility = MutableStateFlow(false)
    private val currentOrientation = MutableStateFlow(Configuration.ORIENTATION_UNDEFINED)
    var screenRotated = false
        private set

    /**
     * isOrientationChanged true records the orientation and clears screenRotated; otherwise the
     * new orientation is compared with the recorded one.
     */
    fun updateScreenRotationStatus(orientation: Int, isOrientationChanged: Boolean) {
        when (isOrientationChanged) {
            true -> {
                screenRotated = false
                currentOrientation.value = orientation
            }
            else -> {
                // Example: the recorded orientation is ORIENTATION_PORTRAIT and the call passes
                // ORIENTATION_LANDSCAPE with false, so screenRotated becomes true and the next
                // loadTerms re-emits instead of fetching.
                screenRotated = orientation != currentOrientation.value
                currentOrientation.value = orientation
            }
        }
    }

    fun loadTerms() {
        // After a rotation the already loaded document is emitted again instead of being fetched
        if (screenRotated) {
            viewModelScope.launch { emitLoadedTermsDocument() }
        } else {
            viewModelScope.launch { loadTermsDocument() }
        }
    }

    /**
     * Any exception, including the one thrown for a non-Success result, ends here without an
     * emission.
     */
    private suspend fun loadTermsDocument() = runCatching {
        when (
            val fetchResult = termsOfUseRepository.fetchTermsOfUse()
        ) {
            is TermsResult.Success -> {
                // The asset base URL lets relative references in the HTML resolve against the
                // app's bundled assets.
                termsDoc =
                    WebContent(
                        baseUrl = "file:///android_asset/",
                        data = fetchResult.content,
                        mimeType = "text/html",
                        encoding = "utf-8",
                        docId = fetchResult.docId.toString()
                    )
                emitLoadedTermsDocument()
            }
            else -> throw Exception()
        }
    }

    /**
     * scrollPosition and buttonActive are read at emit time, so the screen should write them back
     * before a reload.
     */
    private suspend fun emitLoadedTermsDocument() = _termsOfUseDocumentUiState.emit(
        TermsOfUseDocumentUiState.TermsDocumentLoaded(
            document = termsDoc,
            scrollPersistence = scrollPosition,
            buttonEnabledStatus = buttonActive
        )
    )
}
