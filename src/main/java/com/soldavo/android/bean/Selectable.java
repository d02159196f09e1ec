package com.soldavo.android.bean;

/**
 * An item that a browse screen lists as a tile the user can pick: a promo or a collection.
 */
public interface Selectable {
}
