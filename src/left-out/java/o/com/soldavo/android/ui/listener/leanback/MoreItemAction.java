/*
 * Starts a screen for a clicked browse item, with the behaviour chosen by the integer given at
 * construction. Mode 0 opens the more-titles activity and passes the SeeMoreTitle as an extra. Any
 * other mode opens title details built from the TitleListItem id.
 */
package o.com.soldavo.android.ui.listener.leanback;

import android.content.Context;
import android.content.Intent;

import com.soldavo.android.ui.activity.leanback.LeanbackMoreTitlesActivity;
import com.soldavo.android.util.BlurUtilKt;

import o.com.soldavo.android.bean.leanback.SeeMoreTitle;
import o.com.soldavo.android.bean.v4.TitleListItem;

public final class MoreItemAction implements ItemAction {
    /**
     * Picks the branch in handleItem: 0 for more-titles, any other value for title details.
     */
    public final int classId;

    public MoreItemAction(int i) {
        this.classId = i;
    }

    @Override
    public final boolean handleItem(Context context, Object obj) {
        /* 根据 classId 选择不同的处理逻辑 */
        switch (this.classId) {
            case 0:
                // An item of the wrong type returns false and starts no activity.
                if (!(obj instanceof SeeMoreTitle)) {
                    return false;
                }
                Intent intent = new Intent(context, LeanbackMoreTitlesActivity.class);
                intent.putExtra(LeanbackMoreTitlesActivity.EXTRA_MORE, (SeeMoreTitle) obj);
                context.startActivity(intent);
                break;
            default:
                if (!(obj instanceof TitleListItem)) {
                    return false;
                }
                // The id is unboxed with longValue, so a null id throws here.
                context.startActivity(BlurUtilKt.intentForLeanbackTitleDetails(context, ((TitleListItem) obj).id.longValue()));
                break;
        }
        return true;
    }
}
