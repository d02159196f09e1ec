/*
 * Serializable, selectable holder of a collection's id, label and kind id; both ids are boxed
 * Longs and may be null.
 */
package com.soldavo.android.bean.v4;

import com.soldavo.android.bean.Selectable;

import java.io.Serializable;

public final class Collection implements Serializable, Selectable {
    public Long id;
    public String label;
    public Long kindId;
}
