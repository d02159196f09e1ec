/*
 * Pads the view for the on-screen keyboard. Left, top and right padding stay fixed, and the bottom
 * padding grows by the amount that the keyboard inset exceeds the system-bar inset. The listener
 * runs each time insets are applied, so the padding follows the keyboard as it opens and closes.
 */
package com.soldavo.android.ui.util;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class ImeBottomPaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;

    public ImeBottomPaddingInsetsListener(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // The system-bar bottom inset is subtracted from the keyboard inset so that the space both
        // share is not counted twice.
        Insets systemInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets imeInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.ime());
        // extra bottom space taken by the keyboard beyond the system bars
        int keyboardHeight = imeInsets.bottom - systemInsets.bottom;
        int bottom = this.paddingBottom;
        // A negative difference leaves the base bottom padding unchanged. For example, IME 0 and
        // bars 48 gives -48, while IME 900 and bars 48 adds 852.
        if (keyboardHeight >= 0) {
            bottom += keyboardHeight;
        }
        view.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, bottom);
        // The insets are returned as received and are not marked consumed.
        return windowInsetsCompat;
    }
}
