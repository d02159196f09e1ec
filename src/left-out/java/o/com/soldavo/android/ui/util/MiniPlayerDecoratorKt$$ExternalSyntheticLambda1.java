/*
 * Shared click listener whose classId picks what a click does with the single target: 0 forwards
 * the clicked view to a lambda, 1 opens the kids mode settings bottom sheet on an activity, and
 * any other id pushes a downloads help page onto a fragment host.
 */
package o.com.soldavo.android.ui.util;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.soldavo.android.bean.HelpDocType;
import com.soldavo.android.ui.bottomsheet.KidsModeSettingBottomSheet;
import com.soldavo.android.ui.fragment.FragmentFactory;
import com.soldavo.android.ui.fragment.FragmentHost;

import coil.disk.DispatchLambda;

public final class MiniPlayerDecoratorKt$$ExternalSyntheticLambda1 implements View.OnClickListener {
    public final int classId;
    public final Object target;

    public MiniPlayerDecoratorKt$$ExternalSyntheticLambda1(int classId, Object target) {
        this.classId = classId;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        int i = this.classId;
        Object target = this.target;
        switch (i) {
            case 0:
                ((DispatchLambda) target).invoke(it);
                return;
            case 1:
                // The sheet is tagged with its class name in the activity's fragment manager.
                new KidsModeSettingBottomSheet().show(((FragmentActivity) target).getSupportFragmentManager(), KidsModeSettingBottomSheet.class.getName());
                return;
            default:
                FragmentHost host = (FragmentHost) target;
                // Any failure building or adding the fragment is swallowed, so the click just does
                // nothing.
                try {
                    host.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.DOWNLOADS, true));
                    return;
                } catch (Throwable unused) {
                    return;
                }
        }
    }
}
