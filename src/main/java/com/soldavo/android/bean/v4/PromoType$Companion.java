/*
 * Class with no members; PromoType keeps one instance of it in its static Companion field.
 */
package com.soldavo.android.bean.v4;

public final class PromoType$Companion {
}
