/*
 * Mutable holder of a label, a raw result list and a SeeMoreTitle; all three stay null until
 * assigned.
 */
package com.soldavo.android.bean.leanback;

import java.util.ArrayList;

public final class LabeledSearchResults {
    public String label;
    public ArrayList results;
    public SeeMoreTitle seeMoreTitle;
}
