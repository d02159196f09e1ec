/*
 * Declares no members; ComicType keeps one instance in its Companion field.
 */
package com.soldavo.android.bean.graphql;

public final class ComicType$Companion {
}
