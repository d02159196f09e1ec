/*
 * Empty holder class; ComicType keeps one shared instance of it in its Companion field.
 */
package o.com.soldavo.android.bean.graphql;

public final class ComicType$Companion {
}
