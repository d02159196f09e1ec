package com.soldavo.android.bean;

import java.io.Serializable;

/**
 * A genre offered in the recommendation settings of one kind, and whether the patron picked it.
 */
public class RecommendedGenre implements Serializable {
    public long id;
    public String label;
    public boolean selected;

    public boolean isSelected() {
        return selected;
    }
}
