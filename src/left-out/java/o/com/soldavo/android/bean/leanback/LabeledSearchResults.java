/*
 * Mutable holder grouping a label, its result list and a see-more title.
 */
package o.com.soldavo.android.bean.leanback;

import java.util.ArrayList;

public final class LabeledSearchResults {
    public String label;
    public ArrayList results;
    public SeeMoreTitle seeMoreTitle;
}
