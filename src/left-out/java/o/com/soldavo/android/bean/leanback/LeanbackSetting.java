/*
 * Mutable holder of a setting's id plus icon and label resource ids.
 */
package o.com.soldavo.android.bean.leanback;

public final class LeanbackSetting {
    public int iconResourceId;
    public int id;
    public int labelResourceId;
}
