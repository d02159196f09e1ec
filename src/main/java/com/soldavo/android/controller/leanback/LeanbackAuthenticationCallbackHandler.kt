/*
 * Receives the results of the leanback sign-in tasks and of a title-rating fetch, and handlerType
 * decides what each one does. Type 0 takes a fetched rendezvous token: it stores the token,
 * reports it, and schedules a validation runnable over every stored token. Type 1 checks the
 * fetched kinds and reports either authentication or that no kind is supported, and type 2 passes
 * a positive average rating to a TitleDetailsDescriptionPresenter. Types 0 and 1 cast owner to
 * LeanbackAuthenticationControllerImpl and use its callback, db, handler and validateRendezvous
 * fields, so they rely on onInitialize having run.
 */
package com.soldavo.android.controller.leanback

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import com.soldavo.android.bean.UserRatingSummary
import com.soldavo.android.ui.leanback.presenter.TitleDetailsDescriptionPresenter
import com.soldavo.android.util.applyLeanbackKindsFilter
import com.soldavo.android.util.LeanbackActivityRouterUtil.startAppVersionErrorActivity
import com.soldavo.android.util.LeanbackActivityRouterUtil.startAuthenticationActivity
import com.soldavo.android.sqlite.LeanbackRendezvousTokenTableHelper
import com.soldavo.android.task.v2.CallbackHandler

class LeanbackAuthenticationCallbackHandler : CallbackHandler, LeanbackTitleDetailsDescriptionController {

    // 0: rendezvous token fetch, 1: kinds fetch, 2: title details rating (owner is a TitleDetailsDescriptionPresenter)
    @JvmField
    val handlerType: Int

    /**
     * Every callback casts owner according to handlerType, and an owner of the wrong type throws
     * ClassCastException; only the type 2 branches accept a null owner.
     */
    @JvmField
    var owner: Any? = null

    /**
     * Creates a type 2 handler with no owner, and its branches ignore results and errors until a
     * presenter is assigned to owner.
     */
    constructor() {
        handlerType = 2
    }

    constructor(impl: LeanbackAuthenticationControllerImpl, handlerType: Int) {
        this.handlerType = handlerType
        owner = impl
    }

    override fun onSuccess(result: Any?) {
        when (handlerType) {
            0 -> {
                val rendezvousToken = result as String?
                val impl = owner as LeanbackAuthenticationControllerImpl
                // A null or empty token counts as a failed fetch and is reported with a null
                // message.
                if (TextUtils.isEmpty(rendezvousToken)) {
                    impl.callback?.onFetchRendezvousTokenFailed(null)
                } else if (impl.callback != null) {
                    // The cast requires the data service to be a
                    // LeanbackRendezvousTokenTableHelper, or it throws ClassCastException.
                    val helper: SQLiteOpenHelper = impl.db as LeanbackRendezvousTokenTableHelper
                    if (rendezvousToken != null) {
                        val values = ContentValues()
                        // Insert failures are swallowed, so the token is still reported and
                        // validated even when it was not saved.
                        try {
                            val writableDatabase: SQLiteDatabase = helper.writableDatabase
                            values.put("token", rendezvousToken)
                            writableDatabase.insert("LeanbackRendezvousToken", null, values)
                        } catch (t: Throwable) {
                        }
                    }
                    impl.callback!!.onRendezvousToken(rendezvousToken!!)
                    // Marks any earlier validation runnable stopped before a new one replaces it
                    // below.
                    impl.validateRendezvous?.stopped = true
                    val rendezvousTokens = ArrayList<String>()
                    var rendezvousTokensCursor: Cursor? = null
                    // Reads back every stored token, including those saved by earlier fetches; if
                    // the read fails, the list is left empty or only partly filled.
                    try {
                        rendezvousTokensCursor = helper.writableDatabase
                            .query("LeanbackRendezvousToken", null, null, null, null, null, null)
                        if (rendezvousTokensCursor.moveToFirst()) {
                            do {
                                rendezvousTokens.add(rendezvousTokensCursor.getString(rendezvousTokensCursor.getColumnIndexOrThrow("token"))!!)
                            } while (rendezvousTokensCursor.moveToNext())
                        }
                    } catch (t: Throwable) {
                    }

                    try {
                        rendezvousTokensCursor?.close()
                    } catch (t: Throwable) {
                    }

                    // Makes sure the new token is validated even when the insert or the query
                    // failed. For example, stored [A, B] with new token C gives [A, B, C], and a C
                    // that was already saved is not added twice.
                    if (!rendezvousTokens.contains(rendezvousToken)) {
                        rendezvousTokens.add(rendezvousToken)
                    }
                    val validateRendezvous = LeanbackAuthenticationControllerImplValidateRendezvousRunnable(impl, rendezvousTokens)
                    impl.validateRendezvous = validateRendezvous
                    // Validation starts after a 2000 ms delay on the controller's Handler, which
                    // only exists once onInitialize has run.
                    impl.handler!!.postDelayed(validateRendezvous, 2000L)
                }
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val kinds = result as List<Nothing>?
                val impl = owner as LeanbackAuthenticationControllerImpl
                if (impl.callback != null) {
                    // Only kinds that survive applyLeanbackKindsFilter count, and an empty
                    // filtered list means no kind is supported.
                    if (applyLeanbackKindsFilter(kinds!!).size != 0) {
                        impl.callback!!.onAuthenticated()
                    } else {
                        impl.callback?.onNoKindsSupportedError()
                    }
                }
            }
            else -> {
                val userRatingSummary = result as UserRatingSummary?
                val presenter = owner as TitleDetailsDescriptionPresenter?
                if (presenter != null && userRatingSummary != null) {
                    val averageRating = userRatingSummary.averageRating
                    // Because the comparison is negated, ratings above zero and NaN reach the
                    // presenter; for example, 0.0 is dropped and 3.5 is passed on.
                    if (!(averageRating <= 0.0f)) {
                        presenter.onRatingLoaded(averageRating)
                    }
                }
            }
        }
    }

    override fun onFailure(message: String?) {
        // Type 1 failures also log out through authenticationError, while type 2 ignores failures.
        when (handlerType) {
            0 -> (owner as LeanbackAuthenticationControllerImpl).callback?.onFetchRendezvousTokenFailed(message)
            1 -> (owner as LeanbackAuthenticationControllerImpl).authenticationError(message)
            else -> {
            }
        }
    }

    override fun onAuthenticationError() {
        when (handlerType) {
            0, 1 -> (owner as LeanbackAuthenticationControllerImpl).authenticationError(null)
            else -> {
                val presenter = owner as TitleDetailsDescriptionPresenter?
                if (presenter != null && presenter.callbackContext != null) {
                    // Type 2 sends the user to sign in again, but only when the presenter has a
                    // callbackContext.
                    startAuthenticationActivity(presenter.callbackContext, 0)
                }
            }
        }
    }

    override fun onAppVersionError(message: String?) {
        when (handlerType) {
            0, 1 -> (owner as LeanbackAuthenticationControllerImpl).callback?.onAppVersionError()
            else -> {
                val presenter = owner as TitleDetailsDescriptionPresenter?
                if (presenter != null && presenter.callbackContext != null) {
                    startAppVersionErrorActivity(presenter.callbackContext)
                }
            }
        }
    }

    private fun onFailureLeanbackTitleDetailsDescriptionControllerImpl(message: String?) {}
}
