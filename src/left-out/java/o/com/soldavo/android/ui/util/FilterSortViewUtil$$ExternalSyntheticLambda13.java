/*
 * Listener for a single on/off filter. It sets the filter's selectedIndex from the checked state
 * and then runs onChanged so the caller can react.
 */
package o.com.soldavo.android.ui.util;

import android.widget.CompoundButton;

import o.com.soldavo.android.bean.graphql.v2.Filter;
import kotlin.jvm.functions.Function0;

public final class FilterSortViewUtil$$ExternalSyntheticLambda13 implements CompoundButton.OnCheckedChangeListener {
    public final Filter filter;
    public final Function0 onChanged;

    public FilterSortViewUtil$$ExternalSyntheticLambda13(Filter filter, Function0 function0) {
        this.filter = filter;
        this.onChanged = function0;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int i;
        Filter filter = this.filter;
        // Index 0 marks the single option as selected, and -1 means nothing is selected.
        if (isChecked) {
            i = 0;
        } else {
            i = -1;
        }
        filter.selectedIndex = i;
        // This runs after the field is written, so onChanged reads the new selectedIndex.
        this.onChanged.invoke();
    }
}
