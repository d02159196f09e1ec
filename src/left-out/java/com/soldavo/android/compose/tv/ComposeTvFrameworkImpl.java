/*
 * Declares an empty class with no fields or methods.
 */
package com.soldavo.android.compose.tv;

public final class ComposeTvFrameworkImpl {
}
