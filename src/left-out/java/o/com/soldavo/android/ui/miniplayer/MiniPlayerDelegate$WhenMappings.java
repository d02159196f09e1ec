/*
 * Maps each MiniPlayerAction ordinal to a case number from 1 to 3, so switches over the action use
 * fixed cases.
 */
package o.com.soldavo.android.ui.miniplayer;

public abstract class MiniPlayerDelegate$WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[MiniPlayerAction.values().length];
        // Each slot is guarded on its own, so a missing constant leaves its slot at 0.
        try {
            mapping[MiniPlayerAction.PLAY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[MiniPlayerAction.PAUSE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[MiniPlayerAction.TERMINATE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
