package com.soldavo.android.bean;

import java.io.Serializable;

/**
 * One search filter choice: the label shown in the filter dialog and the kind it filters by.
 * Serializable, as the activity keeps the list in its saved state.
 */
public class SearchResultType implements Serializable {
    private final String label;
    private final String kind;

    public SearchResultType(String label, String kind) {
        this.label = label;
        this.kind = kind;
    }

    public String getLabel() {
        return label;
    }

    public String getKind() {
        return kind;
    }
}
