/*
 * Serializable genre entry with boxed ids, a label, a label with ancestor names and a parent flag.
 */
package com.soldavo.android.bean.v4;

import java.io.Serializable;

public final class Genre implements Serializable {
    public Long id;
    public Long kindId;
    public String label;
    public String labelWithAncestorNames;
    public boolean parent;
}
