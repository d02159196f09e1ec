package com.soldavo.android.ui.comic

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.ExperimentalMaterialApi

import com.soldavo.android.image.coil.network.RealNetworkObserver

import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.WebContent
import com.soldavo.android.util.launchUICoroutine

/**
 * Runs off the UI thread; the success and failure outcomes are posted back through
 * launchUICoroutine.
 */
@ExperimentalMaterialApi
@ExperimentalFoundationApi
internal suspend fun ComicBookControllerImpl.reactivateAccount(termsDoc: WebContent) {
    try {
        val status = RealNetworkObserver(termsOfUseRepository, termsDoc).invoke()
        if (status is TermsOfUseActivationStatusResult.Success) {
            launchUICoroutine { accountActivated() }
        } else {
            // Any non-success result is sent to the catch below, so every failure ends in
            // accountActivationFailed.
            throw Exception()
        }
    } catch (ignore: Throwable) {
        launchUICoroutine { accountActivationFailed() }
    }
}
