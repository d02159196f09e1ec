/*
 * Empty companion holder with only a no-argument constructor and no state.
 */
package o.com.soldavo.android.bean.v4;

public final class PromoType$Companion {
    public PromoType$Companion() {
    }
}
