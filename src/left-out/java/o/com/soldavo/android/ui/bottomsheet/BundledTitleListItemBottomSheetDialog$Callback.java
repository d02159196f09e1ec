/*
 * Callback that a bundled-title-item sheet reports to: it can start, cancel or delete a download
 * for an item, or report that the sheet was dismissed.
 */
package o.com.soldavo.android.ui.bottomsheet;

import o.com.soldavo.android.bean.v4.BundledTitleListItem;

public interface BundledTitleListItemBottomSheetDialog$Callback {
    void cancelDownload(BundledTitleListItem bundledTitleListItem);

    void deleteDownload(BundledTitleListItem bundledTitleListItem);

    void downloadBundledTitleListItem(BundledTitleListItem bundledTitleListItem);

    void onDismissed();
}
