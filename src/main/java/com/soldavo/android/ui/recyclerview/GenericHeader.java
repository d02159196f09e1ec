/*
 * Has no members, so an instance carries only its type.
 */
package com.soldavo.android.ui.recyclerview;

public final class GenericHeader {
}
