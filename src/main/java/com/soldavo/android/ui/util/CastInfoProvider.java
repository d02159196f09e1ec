/*
 * Lets callers ask separately whether content is castable and whether casting is enabled.
 */
package com.soldavo.android.ui.util;

public interface CastInfoProvider {
    boolean isCastableContent();

    boolean isCastEnabled();
}
