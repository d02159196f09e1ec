// Stand-in for the R class of androidx.leanback:leanback-preference, which no registry serves here:
// only the ids the app reads. Both resources belong to androidx.leanback, whose R this hands on to.
package androidx.leanback.preference;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int playbackControlsIconHighlightColor = androidx.leanback.R.attr.playbackControlsIconHighlightColor;

        private attr() {
        }
    }

    public static final class color {
        public static final int lb_playback_icon_highlight_no_theme = androidx.leanback.R.color.lb_playback_icon_highlight_no_theme;

        private color() {
        }
    }
}
