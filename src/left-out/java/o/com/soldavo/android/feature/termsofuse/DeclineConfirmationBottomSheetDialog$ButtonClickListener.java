/*
 * Serves as the click listener for the decline confirmation dialog's buttons, one instance per
 * button. At click time it reads the dialog's optional callback and dismiss flag for that button,
 * runs the callback and may dismiss.
 */
package o.com.soldavo.android.feature.termsofuse;

import android.view.View;

import o.com.soldavo.android.feature.termsofuse.DeclineConfirmationBottomSheetDialog;

import kotlin.jvm.functions.Function0;

public final class DeclineConfirmationBottomSheetDialog$ButtonClickListener implements View.OnClickListener {
    // 0 = cancel button, anything else = decline button
    public final int buttonType;
    public final DeclineConfirmationBottomSheetDialog dialog;

    public DeclineConfirmationBottomSheetDialog$ButtonClickListener(DeclineConfirmationBottomSheetDialog dialog, int buttonType) {
        this.buttonType = buttonType;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        switch (this.buttonType) {
            case 0:
                // The callback is read from the dialog on each click rather than captured at
                // construction, so a later assignment takes effect; a null callback is skipped.
                Function0 onCancelClicked = this.dialog.onCancelClicked;
                if (onCancelClicked != null) {
                    onCancelClicked.invoke();
                }
                // The callback always runs before any dismissal, and the dialog stays open unless
                // its flag is set.
                if (this.dialog.dismissOnCancelClick) {
                    this.dialog.dismiss();
                    return;
                }
                return;
            // Every value other than 0 lands here, so an unexpected type behaves as decline.
            default:
                Function0 onDeclineClicked = this.dialog.onDeclineClicked;
                if (onDeclineClicked != null) {
                    onDeclineClicked.invoke();
                }
                if (this.dialog.dismissOnDeclineClick) {
                    this.dialog.dismiss();
                    return;
                }
                return;
        }
    }
}
