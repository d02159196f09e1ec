/*
 * Shared checked-change listener where classId selects one of three behaviours and target, source
 * and extra are cast to different types per branch: 0 records a chip choice in a filter, 1 toggles
 * automatic brightness against a seek bar, and any other id enables or disables a text field.
 */
package o.com.soldavo.android.ui.util;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;
import com.soldavo.android.R;
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableBookPresenter$$ExternalSyntheticLambda8;
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookSettingsMenu;

import o.com.soldavo.android.bean.graphql.v2.Filter;
import kotlin.jvm.functions.Function0;

public final class FilterSortViewUtil$$ExternalSyntheticLambda11 implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 and 1 pick their own branches; every other value takes the default.
     */
    public final int classId;
    public final Object target;
    public final Object source;
    public final Object extra;

    public FilterSortViewUtil$$ExternalSyntheticLambda11(Object target, Object source, Object extra, int classId) {
        this.classId = classId;
        this.target = target;
        this.source = source;
        this.extra = extra;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        float f;
        int i = this.classId;
        Object extra = this.extra;
        Object source = this.source;
        Object target = this.target;
        switch (i) {
            case 0:
                Filter filter = (Filter) target;
                if (isChecked) {
                    // A checked chip's view id becomes the selected index, e.g. id 3 gives 3,
                    // while unchecking stores -1.
                    i = ((Chip) source).getId();
                } else {
                    i = -1;
                }
                // The callback runs after storing, so it sees the new index.
                filter.selectedIndex = i;
                ((Function0) extra).invoke();
                return;
            case 1:
                SeekBar seekBar = (SeekBar) target;
                // -1 hands brightness back to the system
                if (isChecked) {
                    f = -1.0f;
                } else {
                    // Progress scales to a fraction, e.g. 40 becomes 0.4.
                    f = seekBar.getProgress() / 100.0f;
                }
                Float valueOf = Float.valueOf(f);
                ((ReflowableBookPresenter$$ExternalSyntheticLambda8) source).invoke(valueOf);
                // The bar stays disabled while automatic brightness is on.
                seekBar.setEnabled(!isChecked);
                ReflowableEbookSettingsMenu.Callback reflowableEbookSettingsMenu$Callback = ((ReflowableEbookSettingsMenu) extra).callback;
                // The menu callback is optional; without one only the presenter lambda hears the
                // level.
                if (reflowableEbookSettingsMenu$Callback != null) {
                    reflowableEbookSettingsMenu$Callback.onScreenBrightnessChanged(f);
                    return;
                }
                return;
            default:
                EditText editText = (EditText) target;
                // Typed text is cleared on every toggle, in both directions.
                editText.setText("");
                editText.setEnabled(isChecked);
                Context context = (Context) source;
                if (isChecked) {
                    i = ContextCompat.getColor(context, R.color.kids_mode_pin_enabled);
                } else {
                    i = ContextCompat.getColor(context, R.color.kids_mode_pin_disabled);
                }
                editText.setBackgroundColor(i);
                // Unchecking hides the extra view (GONE); checking never shows it again here.
                if (!isChecked) {
                    ((View) extra).setVisibility(8);
                }
                // 1 exposes the field to accessibility services and 2 hides it.
                editText.setImportantForAccessibility(isChecked ? 1 : 2);
                return;
        }
    }
}
