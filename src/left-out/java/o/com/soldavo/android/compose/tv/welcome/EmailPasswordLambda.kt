/*
 * Wraps four untyped captured values and a selector into one zero-argument function, so one class
 * can serve as either of two callbacks. Invoking it casts the values to the types the chosen
 * branch needs and forwards them.
 */
package o.com.soldavo.android.compose.tv.welcome

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.soldavo.android.ui.fragment.leanback.LeanbackFavoriteTitlesFragment
import o.com.soldavo.android.bean.leanback.SeeMoreTitle

class EmailPasswordLambda(private val first: Any, private val second:Any, private val third:Any,  private val fourth:Any?, private val lambdaId:Int):Function0<Any?> {
    public override operator fun invoke():Any? {
        // lambdaId 0 is the login action; any other value is the favorite titles action.
        when (lambdaId) {
            0 -> {
                // The field values are read when the function is invoked, so the latest typed text
                // is used; a non-String value throws ClassCastException.
                val email = (third as MutableState<*>).value as String
                val password = (fourth as MutableState<*>).value as String
                (first as EmailPasswordViewModel).enactLogin(second as NavController, email, password)
                return Unit
            }
            else -> {
                return LeanbackFavoriteTitlesFragment.handleSeeMoreTitle(
                    first as LeanbackFavoriteTitlesFragment,
                    second as List<*>,
                    third as SeeMoreTitle,
                    fourth as String?
                )
            }
        }
    }
}
