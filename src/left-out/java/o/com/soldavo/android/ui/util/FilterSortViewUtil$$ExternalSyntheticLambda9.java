/*
 * Radio-group listener that writes the checked button into the filter, then passes the stored
 * options map to onChanged.
 */
package o.com.soldavo.android.ui.util;

import android.widget.RadioGroup;

import java.util.Map;

import o.com.soldavo.android.bean.graphql.v2.Filter;
import kotlin.jvm.functions.Function1;

public final class FilterSortViewUtil$$ExternalSyntheticLambda9 implements RadioGroup.OnCheckedChangeListener {
    public final Filter filter;
    public final Function1 onChanged;
    public final Map options;

    public FilterSortViewUtil$$ExternalSyntheticLambda9(Filter filter, Function1 function1, Map map) {
        this.filter = filter;
        this.onChanged = function1;
        this.options = map;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The value is the checked button's view id, not its position. RadioGroup reports -1 when
        // the check is cleared.
        this.filter.selectedIndex = i;
        // This runs after the update, so the callback sees the new selection along with the map
        // given at construction.
        this.onChanged.invoke(this.options);
    }
}
