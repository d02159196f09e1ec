/*
 * Mutable holder of first-open and last-prompt long values, their version ints and the last prompt
 * response.
 */
package o.com.soldavo.android.bean.v4;

public final class ReviewPromptStatus {
    public long firstOpened;
    public int firstOpenedVersion;
    public long lastPrompt;
    public int lastPromptResponse;
    public int lastPromptVersion;
}
