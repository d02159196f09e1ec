/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.soldavo.android.bean.graphql;

public final class BingePassBundleSort$Companion {
}
