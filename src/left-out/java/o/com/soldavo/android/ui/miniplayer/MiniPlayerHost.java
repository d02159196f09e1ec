/*
 * Host contract for attaching and detaching a mini player view, and for supplying an anchor view
 * and a context.
 */
package o.com.soldavo.android.ui.miniplayer;

import android.content.Context;
import android.view.View;

public interface MiniPlayerHost {
    void attachMiniPlayer(View view);

    void detachMiniPlayer(View view);

    View getAnchorView();

    Context getContext();
}
