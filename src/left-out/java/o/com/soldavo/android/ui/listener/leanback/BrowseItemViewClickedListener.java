/*
 * Listener that passes its array of item actions straight to the Logger superclass constructor and
 * adds nothing else.
 */
package o.com.soldavo.android.ui.listener.leanback;

import com.soldavo.android.di.koin.logger.Logger;

public final class BrowseItemViewClickedListener extends Logger {

    public BrowseItemViewClickedListener(ItemAction[] itemActionArr) {
        super(itemActionArr);
        /* 直接调用父类的构造函数 */
    }
}
