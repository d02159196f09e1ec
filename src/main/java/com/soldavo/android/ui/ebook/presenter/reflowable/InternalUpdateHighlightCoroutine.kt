/*
 * Passes the copied highlight's decoration to the callback as the new default highlight style.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import kotlin.jvm.internal.Ref

fun internalUpdateHighlightCoroutine(
    impl: ReflowableEbookControllerImpl,
    copy: Ref.ObjectRef<Highlight>
) {
    impl.callback?.onDefaultHighlightStyleChanged(copy.element.decoration)
}
