/*
 * Wraps one no-argument action on a title details delegate as a zero-argument function. The arity,
 * receiver, owner, name, signature and flags go to FunctionReferenceImpl as reference metadata.
 * invoke() uses only the receiver from them: it casts it to the delegate type that classId
 * expects, calls the chosen action and returns Unit. classId is fixed at construction, so each
 * instance keeps triggering the same action on the same receiver.
 */
package o.com.soldavo.android.ui.activity.delegate

import com.soldavo.android.ui.activity.delegate.MusicTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.NonListBasedTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.TelevisionTitleDetailsUiDelegate

import kotlin.jvm.internal.FunctionReferenceImpl

import kotlin.Unit
import kotlin.jvm.functions.Function0

// Bound method reference on a title details delegate; classId selects the method to call.
class NonListBasedTitleDetailsFunctionReference     (arity     : Int,
                                                     receiver  : Any?,
                                                     owner     : Class<*>,
                                                     name      : String,
                                                     signature : String,
                                                     flags     : Int,
                                                     private val classId   : Int)
    : FunctionReferenceImpl (arity, receiver, owner, name, signature, flags), Function0<Any?>
{
    override fun invoke(): Any? {
        // The receiver must be an instance of the type each branch casts to. For example, classId
        // 1 needs a MusicTitleDetailsUiDelegate and 6 needs a TelevisionTitleDetailsUiDelegate, or
        // the cast throws ClassCastException. classId 10 and any id outside 0 to 9 fall to the
        // television delegate's share().
        when (classId) {
            0 -> {
                (this.receiver as NonListBasedTitleDetailsUiDelegate).share()
                // Each branch returns Unit, so the action yields a value that satisfies
                // Function0<Any?>.
                return Unit
            }
            1 -> {
                (this.receiver as MusicTitleDetailsUiDelegate).share()
                return Unit
            }
            2 -> {
                (this.receiver as NonListBasedTitleDetailsUiDelegate).favoriteTitle()
                return Unit
            }
            3 -> {
                (this.receiver as NonListBasedTitleDetailsUiDelegate).holdTitle()
                return Unit
            }
            4 -> {
                (this.receiver as NonListBasedTitleDetailsUiDelegate).requestTitle()
                return Unit
            }
            // Ids 2 and 5 call the same favoriteTitle() on a NonListBasedTitleDetailsUiDelegate
            // receiver.
            5 -> {
                (this.receiver as NonListBasedTitleDetailsUiDelegate).favoriteTitle()
                return Unit
            }
            6 -> {
                (this.receiver as TelevisionTitleDetailsUiDelegate).favoriteTitle()
                return Unit
            }
            7 -> {
                (this.receiver as TelevisionTitleDetailsUiDelegate).handleHoldTitle()
                return Unit
            }
            8 -> {
                (this.receiver as TelevisionTitleDetailsUiDelegate).handleRequestTitle()
                return Unit
            }
            // Ids 6 and 9 likewise call the same favoriteTitle(), here on a
            // TelevisionTitleDetailsUiDelegate receiver.
            9 -> {
                (this.receiver as TelevisionTitleDetailsUiDelegate).favoriteTitle()
                return Unit
            }
            else -> {
                (this.receiver as TelevisionTitleDetailsUiDelegate).share()
                return Unit
            }
        }
    }
}
