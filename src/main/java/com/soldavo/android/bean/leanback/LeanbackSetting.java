package com.soldavo.android.bean.leanback;

/**
 * Mutable holder of an id plus icon and label resource ids, each 0 until assigned.
 */
public final class LeanbackSetting {
    public int iconResourceId;
    public int id;
    public int labelResourceId;
}
