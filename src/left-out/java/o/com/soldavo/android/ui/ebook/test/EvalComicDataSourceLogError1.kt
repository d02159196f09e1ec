/*
 * Shows a long toast reading "logError: " followed by the error type, using Koin's scopeRegistry
 * cast to App as the context; a null error type is shown as null.
 */
package o.com.soldavo.android.ui.ebook.test

import android.widget.Toast
import com.soldavo.android.app.App
import o.com.soldavo.android.ui.comic.ErrorType
import kotlinx.coroutines.CoroutineScope
import com.soldavo.android.di.koin.Koin

class EvalComicDataSourceLogError1(private val koin: Koin, private val errorType: ErrorType?) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        Toast.makeText(koin.scopeRegistry as App, "logError: " + errorType, 1).show()
    }
}
