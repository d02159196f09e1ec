/*
 * Mutable record of review-prompt timestamps, versions and the last response, all zero until
 * assigned.
 */
package com.soldavo.android.bean.v4;

public final class ReviewPromptStatus {
    public long firstOpened;
    public int firstOpenedVersion;
    public long lastPrompt;
    public int lastPromptResponse;
    public int lastPromptVersion;
}
