/*
 * Turns one of the numbered static click handlers on a non-list title details delegate into a
 * View.OnClickListener. Each instance captures the delegate and a classId at construction. onClick
 * passes the delegate and the clicked view to the handler whose number matches classId. One
 * listener class can therefore serve many views, each with its own id.
 */
package o.com.soldavo.android.ui.activity.delegate

import android.view.View

import com.soldavo.android.ui.activity.delegate.NonListBasedTitleDetailsUiDelegate

// Routes a click to the delegate's handler selected by classId.
class NonListBasedTitleDetailsOnClickListener(private val delegate: NonListBasedTitleDetailsUiDelegate, private val classId: Int) : View.OnClickListener {
	override fun onClick(view: View) {
		// Ids 0 to 21 map one-to-one onto clickHandler0 to clickHandler21. The id cannot change
		// after construction, so clicks on a given listener keep reaching the same handler.
		when (classId) {
			0 -> NonListBasedTitleDetailsUiDelegate.clickHandler0(this.delegate, view)
			1 -> NonListBasedTitleDetailsUiDelegate.clickHandler1(this.delegate, view)
			2 -> NonListBasedTitleDetailsUiDelegate.clickHandler2(this.delegate, view)
			3 -> NonListBasedTitleDetailsUiDelegate.clickHandler3(this.delegate, view)
			4 -> NonListBasedTitleDetailsUiDelegate.clickHandler4(this.delegate, view)
			5 -> NonListBasedTitleDetailsUiDelegate.clickHandler5(this.delegate, view)
			6 -> NonListBasedTitleDetailsUiDelegate.clickHandler6(this.delegate, view)
			7 -> NonListBasedTitleDetailsUiDelegate.clickHandler7(this.delegate, view)
			8 -> NonListBasedTitleDetailsUiDelegate.clickHandler8(this.delegate, view)
			9 -> NonListBasedTitleDetailsUiDelegate.clickHandler9(this.delegate, view)
			10 -> NonListBasedTitleDetailsUiDelegate.clickHandler10(this.delegate, view)
			11 -> NonListBasedTitleDetailsUiDelegate.clickHandler11(this.delegate, view)
			12 -> NonListBasedTitleDetailsUiDelegate.clickHandler12(this.delegate, view)
			13 -> NonListBasedTitleDetailsUiDelegate.clickHandler13(this.delegate, view)
			14 -> NonListBasedTitleDetailsUiDelegate.clickHandler14(this.delegate, view)
			15 -> NonListBasedTitleDetailsUiDelegate.clickHandler15(this.delegate, view)
			16 -> NonListBasedTitleDetailsUiDelegate.clickHandler16(this.delegate, view)
			17 -> NonListBasedTitleDetailsUiDelegate.clickHandler17(this.delegate, view)
			18 -> NonListBasedTitleDetailsUiDelegate.clickHandler18(this.delegate, view)
			19 -> NonListBasedTitleDetailsUiDelegate.clickHandler19(this.delegate, view)
			20 -> NonListBasedTitleDetailsUiDelegate.clickHandler20(this.delegate, view)
			// Ids above 21 or below 0, for example 22, 30 or -1, select clickHandler22 rather than
			// throwing.
			21 -> NonListBasedTitleDetailsUiDelegate.clickHandler21(this.delegate, view)
			else -> NonListBasedTitleDetailsUiDelegate.clickHandler22(this.delegate, view)
		}
	}
}
