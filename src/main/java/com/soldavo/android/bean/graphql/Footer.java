/*
 * An empty final class that declares no fields or methods.
 */
package com.soldavo.android.bean.graphql;

public final class Footer {
}
