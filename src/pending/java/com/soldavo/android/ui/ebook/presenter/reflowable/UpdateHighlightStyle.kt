package com.soldavo.android.ui.ebook.presenter.reflowable

import o.kotlinx.coroutines.CoroutineScope
import o.kotlinx.coroutines.Dispatchers
import o.kotlinx.coroutines.launch

internal suspend fun ReflowableEbookControllerImpl.updateHighlightStyle(cfi: String, style: HighlightStyle) {
    try {
        (highlights.find {
            it.cfi == cfi
        } ?: throw Exception()).let {
            internalUpdateHighlight(it.copy(style = style))
        }
    } catch (e: Throwable) {
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onHighlightFailure()
        }
    }
}
