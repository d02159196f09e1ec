/*
 * Holds a shared regex matching a single whitespace character or newline.
 */
package com.soldavo.android.audio;

import kotlin.text.Regex;

public abstract class PackageValidatorKt {
    public static final Regex WHITESPACE_REGEX = new Regex("\\s|\\n");
}
