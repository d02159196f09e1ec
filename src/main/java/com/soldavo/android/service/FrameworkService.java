/*
 * Declares the application-wide access point to shared services: configuration URLs,
 * authentication and the current user, analytics and crash reporting, web-service managers, SQLite
 * data stores, data services and managers, network state, the active patron and library, and
 * helpers for strings, the HTTP cache and event logging. Callers reach collaborators through these
 * accessors rather than building them, so an implementation decides whether each returned object
 * is shared or new.
 */
package com.soldavo.android.service;

import android.content.Context;

import com.soldavo.android.analytics.Analytics;
import com.soldavo.android.auth.AuthenticationManager;
import com.soldavo.android.bean.ApiPatron;
import com.soldavo.android.bean.AvailabilityFilterInfo;
import com.soldavo.android.bean.Environment;
import com.soldavo.android.bean.NetworkState;
import com.soldavo.android.bean.v4.User;
import com.soldavo.android.crashreporting.CrashReportingService;
import com.soldavo.android.hls.BookmarkDataService;
import com.soldavo.android.hls.ComicDataService;
import com.soldavo.android.hls.EbookDataService;
import com.soldavo.android.hls.GoogleAnalyticsDataService;
import com.soldavo.android.hls.PlaybackPositionDataService;
import com.soldavo.android.service.branchio.BranchIOService;
import com.soldavo.android.service.comic.ComicDataManager;
import com.soldavo.android.sqlite.BorrowedTitlesDataStore;
import com.soldavo.android.sqlite.DownloadSQLManager;
import com.soldavo.android.sqlite.OfflinePlaybackTableHelper;
import com.soldavo.android.sqlite.PatronDataStore;
import com.soldavo.android.sqlite.UserDataStore;
import com.soldavo.android.sqlite.UserPreferencesDataStore;
import com.soldavo.android.ui.ebook.presenter.reflowable.EbookDataManager;
import com.soldavo.android.util.DeviceConfiguration;
import com.soldavo.android.util.DeviceProfile;
import com.soldavo.android.webservices.manager.graphql.GraphQLWSManager;
import com.soldavo.android.webservices.manager.license.LicenseWSManager;
import com.soldavo.android.webservices.manager.playback.PlaybackWSManager;
import com.soldavo.android.webservices.manager.rest.RestWSManager;

import java.util.Map;

public interface FrameworkService {

    String getDASHUrl();

    String getWWWWS();

    AuthenticationManager getAuthenticationManager();

    User getUser();

    /**
     * This and the next accessor return the same type, BranchIOService, for two separate roles, so
     * callers must pick the accessor for the role they need.
     */
    BranchIOService getDeepLinkingAnalyticsService();

    BranchIOService getCustomDeeplinkLookUpService();

    MarketingAnalyticsService getMarketingAnalyticsService();

    CrashReportingService getCrashReportingService();

    AvailabilityFilterInfo getAvailabilityFilterInfo();

    /**
     * Pairs with the getter above; replaces the availability filter that later calls to
     * getAvailabilityFilterInfo return.
     */
    void setAvailabilityFilterInfo(AvailabilityFilterInfo availabilityFilterInfo);

    String getString(int resourceID);

    /**
     * The arguments are substituted into the resource string's format placeholders.
     */
    String getString(int resourceID, Object... arguments);

    DeviceConfiguration getDeviceConfiguration();

    /**
     * Pairs with installHTTPCache; one removes the HTTP response cache and the other sets one up.
     */
    void deleteHTTPCache();

    PlatformServices getPlatformServices();

    EbookDataManager getEbookDataManager();

    Context getContext();

    Environment getEnvironment();

    /**
     * The web-service managers are built for the current user on each call.
     */
    RestWSManager getRestWsManager();

    PlaybackWSManager getPlaybackWSManager();

    GraphQLWSManager getGraphQlWsManager();

    LicenseWSManager getLicenseWsManager();

    /**
     * URL templates of the search suggestions; callers replace "{search}" with the encoded query.
     */
    String getSeriesSuggestionWS();

    String getTitleSuggestionWS();

    String getArtistSuggestionWS();

    UserDataStore getUserDataStore();

    UserPreferencesDataStore getUserPreferencesDataStore();

    DownloadSQLManager getDownloadSqlManager();

    BorrowedTitlesDataStore getBorrowedTitlesDataStore();

    PatronDataStore getPatronDataStore();

    EbookDataService getEbookDataService();

    BookmarkDataService getBookmarkDataService();

    ComicDataService getComicDataService();

    ComicDataManager getComicDataManager();

    GoogleAnalyticsDataService getGoogleAnalyticsDataService();

    PlaybackPositionDataService getPlaybackPositionDataService();

    OfflinePlaybackTableHelper getOfflinePlaybackTableHelper();

    /**
     * Blocks the calling thread while the network manager answers.
     */
    boolean isNetworkAvailable();

    NetworkState getNetworkState();

    /**
     * Boxed Long rather than long, so the contract allows null, and unboxing a null result throws
     * NullPointerException.
     */
    Long getActivePatronId();

    Long getActiveLibraryId();

    ApiPatron getActivePatron();

    DeviceProfile getDeviceProfile();

    void installHTTPCache();

    /**
     * Sends one analytics hit, or keeps it for the next sync while offline.
     */
    void logEvent(Map<String, String> hit);

    /**
     * Three-field form of logEvent for a category, action and label hit.
     */
    void logEvent(String category, String action, String label);

    /**
     * Screen tracking comes in two forms: one takes a plain screen name and the other an Analytics
     * object.
     */
    void trackShowView(String screenName);

    void trackShowScreen(Analytics analytics);
}
