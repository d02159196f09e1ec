/*
 * Declares what a renderer of reflowable books offers: attaching to a container, loading a chapter
 * list at a chapter and page offset, jumping to locations or chapters, volume keys, theming and
 * page recalculation, bookmarks, clearing highlights and selection, progress storage and teardown.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable;

import android.widget.RelativeLayout;

import com.soldavo.android.bean.ebook.Chapter;
import com.soldavo.android.bean.ebook.Location;
import com.soldavo.android.ui.ebook.FooterRenderer;

import java.util.List;

public interface BookRenderer {
    void attachView(RelativeLayout container);

    void onLocationSelected(Location location);

    void onChapterSelected(Chapter chapter);

    void onPagesCalculated(FooterRenderer footerRenderer, int offset);

    void handleVolumeKeyEvent(int keyCode);

    void destroy();

    void loadView(List<Chapter> chapters, int currentChapter, int pageOffset, int bottomPadding, boolean isRestore);

    void clearTextHighlights();

    void clearTextSelection();

    void recalculatePagesOnSettingsChange();

    void applyTheme(int colorId, String typeface, int textSize);

    void createBookmark();

    void setFooterRenderer(FooterRenderer footerRenderer);

    int getCurrentPage();

    void storeProgress();

    boolean isUninitialized();
}
