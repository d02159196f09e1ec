/*
 * Reader presenter contract used by the menu bar and panels. It exposes the title content, spine,
 * settings and bookmarks, and takes search, navigation and UI requests from them.
 */
package com.soldavo.android.ui.ebook;

import com.soldavo.android.bean.Content;
import com.soldavo.android.bean.ebook.Chapter;
import com.soldavo.android.bean.ebook.Location;
import com.soldavo.android.bean.ebook.Settings;

import java.util.List;

public interface ReflowableView {

    List<Chapter> getChapters();

    void onDefinitionRequested(String word);

    void onCFIGeneratedForSettingsChange(String cfi, int pixelOfCfi);

    void applySettings(Settings settings);

    Settings getSettings();

    void onSearchRequested(String query);

    void loadPostPlaySuggestions();

    void toggleMenuAndBookmark();

    void clearTextSelection();

    void onBookmarkCreated(Location bookmark);

    void saveProgress(Location progress);

    void onProgressSynced(Location progress);

    void onPageChanged(int page);

    void onBookmarksUpdated(List<Location> bookmarks);

    void onBookmarksSynced(List<Location> bookmarks);

    List<Location> getBookmarks();

    void clearSearch();

    void hideSystemUI();

    boolean isLightSensorSupported();

    Content getTitleContent();

    /**
     * MenuBar opens navigation and search only once this returns true.
     */
    boolean isPagesCalculated();

    List<Chapter> getSpine();

    /**
     * EbookSearchView calls this only with a non-empty list of chapters whose text contained the
     * query.
     */
    void search(String query, List<Chapter> chapters);

    void displayImage(String url);

    void onSurfaceTapped();

}
