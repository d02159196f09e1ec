/*
 * Window-insets listener that reapplies fixed padding to a view, adds to the bottom only the part
 * of type 8 insets beyond those of mask 519, and returns the insets unchanged.
 */
package o.com.soldavo.android.ui.util;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import androidx.core.graphics.Insets;

public final class FragmentExtensionKt$$ExternalSyntheticLambda0 implements OnApplyWindowInsetsListener {
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;

    public FragmentExtensionKt$$ExternalSyntheticLambda0(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // E.g. type 8 bottom 800, mask 519 bottom 120 and paddingBottom 16 give 696; a type 8
        // bottom below 120 clamps to 0, leaving 16.
        Insets barInsets = insets.mImpl.getInsets(519);
        // extra bottom padding for the part of type 8 insets not already covered by the bars
        int bottom = Math.max(insets.mImpl.getInsets(8).bottom - barInsets.bottom, 0) + this.paddingBottom;
        // Fixed captured values mean repeated insets passes never stack padding.
        int left = this.paddingLeft;
        int top = this.paddingTop;
        int right = this.paddingRight;
        v.setPadding(left, top, right, bottom);
        return insets;
    }
}
