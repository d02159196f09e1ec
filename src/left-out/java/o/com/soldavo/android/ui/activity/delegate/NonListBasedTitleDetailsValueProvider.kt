/*
 * Exposes one of the delegate's numbered static providers as a Function0, so the value is fetched
 * each time invoke() runs. The delegate and classId are fixed at construction. invoke() returns
 * exactly what the selected provider returns, null included, and stores nothing between calls.
 */
package o.com.soldavo.android.ui.activity.delegate

import com.soldavo.android.ui.activity.delegate.NonListBasedTitleDetailsUiDelegate

import kotlin.jvm.functions.Function0

// Returns the value of the delegate's provider selected by classId.
class NonListBasedTitleDetailsValueProvider(private val delegate: NonListBasedTitleDetailsUiDelegate, private val classId: Int) : Function0<Any?> {
	override fun invoke(): Any? {
		// Unlike the content-bound provider, these providers receive only the delegate and no
		// WebContent.
		return when (classId) {
			0 -> NonListBasedTitleDetailsUiDelegate.valueProvider0(this.delegate)
			1 -> NonListBasedTitleDetailsUiDelegate.valueProvider1(this.delegate)
			2 -> NonListBasedTitleDetailsUiDelegate.valueProvider2(this.delegate)
			3 -> NonListBasedTitleDetailsUiDelegate.valueProvider3(this.delegate)
			4 -> NonListBasedTitleDetailsUiDelegate.valueProvider4(this.delegate)
			5 -> NonListBasedTitleDetailsUiDelegate.valueProvider5(this.delegate)
			6 -> NonListBasedTitleDetailsUiDelegate.valueProvider6(this.delegate)
			7 -> NonListBasedTitleDetailsUiDelegate.valueProvider7(this.delegate)
			8 -> NonListBasedTitleDetailsUiDelegate.valueProvider8(this.delegate)
			9 -> NonListBasedTitleDetailsUiDelegate.valueProvider9(this.delegate)
			10 -> NonListBasedTitleDetailsUiDelegate.valueProvider10(this.delegate)
			11 -> NonListBasedTitleDetailsUiDelegate.valueProvider11(this.delegate)
			12 -> NonListBasedTitleDetailsUiDelegate.valueProvider12(this.delegate)
			13 -> NonListBasedTitleDetailsUiDelegate.valueProvider13(this.delegate)
			14 -> NonListBasedTitleDetailsUiDelegate.valueProvider14(this.delegate)
			15 -> NonListBasedTitleDetailsUiDelegate.valueProvider15(this.delegate)
			16 -> NonListBasedTitleDetailsUiDelegate.valueProvider16(this.delegate)
			17 -> NonListBasedTitleDetailsUiDelegate.valueProvider17(this.delegate)
			18 -> NonListBasedTitleDetailsUiDelegate.valueProvider18(this.delegate)
			19 -> NonListBasedTitleDetailsUiDelegate.valueProvider19(this.delegate)
			// Ids 0 to 20 are matched exactly. 21 and every unmatched id, such as 22 or -1, use
			// valueProvider21.
			20 -> NonListBasedTitleDetailsUiDelegate.valueProvider20(this.delegate)
			else -> NonListBasedTitleDetailsUiDelegate.valueProvider21(this.delegate)
		}
	}
}
