/*
 * Empty marker interface that declares no methods and adds no behavior.
 */
package com.soldavo.android.feature.termsofuse;

public interface PlaybackAction {
}
