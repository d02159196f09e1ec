/*
 * Looks up a phrase in the dictionary and gathers suggestions for it, then posts a LookUpResult to
 * the callback on the main dispatcher. A blank phrase, or any throw during the lookup, yields
 * empty lists instead.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun ReflowableEbookControllerImpl.lookUpPhraseInBackground(phrase: String?) {
    try {
        // A null or blank phrase skips the dictionary and reports an empty query.
        val result = if (phrase.isNullOrBlank()) LookUpResult("", emptyList<Any>(), emptyList<Any>())
        else LookUpResult(phrase, dictionary.define(phrase), getSuggestionsForPhrase(phrase))

        // The lookup itself runs on the calling thread, and only the delivery is posted to main.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onLookUpPhraseResult(result)
        }
    } catch (t: Throwable) {
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onLookUpPhraseResult(
                    LookUpResult(
                            query = phrase ?: "",
                            definitions = emptyList<Any>(),
                            wikipediaSuggestions = emptyList<Any>()
                    )
            )
        }
    }
}
