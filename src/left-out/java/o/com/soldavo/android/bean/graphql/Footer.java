/*
 * Final class with no members; its instances carry no data.
 */
package o.com.soldavo.android.bean.graphql;

public final class Footer {
}
