/*
 * Defers a read of a value tied to one WebContent. Each invoke() hands the captured delegate and
 * content to one of two static providers.
 */
package o.com.soldavo.android.ui.activity.delegate

import com.soldavo.android.bean.WebContent
import com.soldavo.android.ui.activity.delegate.NonListBasedTitleDetailsUiDelegate

import kotlin.jvm.functions.Function0

// Returns the value of the delegate's content-bound provider selected by classId.
class NonListBasedTitleDetailsContentValueProvider(private val delegate: NonListBasedTitleDetailsUiDelegate, private val content: WebContent, private val classId: Int) : Function0<Any?> {
	override fun invoke(): Any? {
		// Only classId 0 selects contentValueProvider0. Any other id, such as 1, -1 or 7, selects
		// contentValueProvider1.
		return when (classId) {
			0 -> NonListBasedTitleDetailsUiDelegate.contentValueProvider0(this.delegate, this.content)
			else -> NonListBasedTitleDetailsUiDelegate.contentValueProvider1(this.delegate, this.content)
		}
	}
}
