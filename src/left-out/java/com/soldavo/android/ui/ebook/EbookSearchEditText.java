/*
 * Search text field for the ebook reader; when the back key arrives before the input method
 * handles it, the field asks the presenter to hide the system UI.
 */
package com.soldavo.android.ui.ebook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.soldavo.android.ui.activity.EbookReaderActivity;
import com.soldavo.android.ui.widget.OpenSansRegularEditText;

public class EbookSearchEditText extends OpenSansRegularEditText {

    public EbookSearchEditText(Context context) {
        super(context);
    }

    public EbookSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EbookSearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
     * Hides the system UI again when back is pressed while the keyboard is shown.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key code is checked, so both the down and up events of a single back press call
        // hideSystemUI; the presenter must be a ReflowableView, or the cast throws.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ((ReflowableView) ((EbookReaderActivity) getContext()).getPresenter()).hideSystemUI();
        }

        return super.dispatchKeyEvent(event);
    }

}
