/*
 * Empty holder assigned to ContentType.Companion; it declares no members.
 */
package com.soldavo.android.bean;

public final class ContentType$Companion {
}
