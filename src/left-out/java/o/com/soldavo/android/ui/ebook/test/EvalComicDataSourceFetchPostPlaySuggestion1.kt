/*
 * Shows a long toast that names fetchPostPlaySuggestion, using Koin's scopeRegistry cast to App as
 * the context; the cast throws for any other type.
 */
package o.com.soldavo.android.ui.ebook.test

import android.widget.Toast
import com.soldavo.android.app.App
import kotlinx.coroutines.CoroutineScope
import com.soldavo.android.di.koin.Koin

class EvalComicDataSourceFetchPostPlaySuggestion1(private val koin: Koin) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        Toast.makeText(koin.scopeRegistry as App, "fetchPostPlaySuggestion()", 1).show()
    }
}
