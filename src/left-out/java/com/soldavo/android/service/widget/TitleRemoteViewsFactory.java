/*
 * Supplies the rows of a home-screen collection widget, each row a RemoteViews built from one
 * playable title of a single kind. The constructor and onDataSetChanged both refill the shared
 * contents list from the playable content store, filtered by kind and kids mode, and getCount and
 * getViewAt then read that list by position. Each row gets a fill-in intent that queues the
 * title's audio, text fields chosen by the subclass id, and a cover thumbnail when loading it
 * succeeds.
 */
package com.soldavo.android.service.widget;

import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bugsnag.android.Bugsnag;
import com.google.common.base.Ascii;
import com.soldavo.android.R;
import com.soldavo.android.app.App;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.PlayableContent;
import com.soldavo.android.service.DefaultFrameworkService;
import com.soldavo.android.service.Framework;
import com.soldavo.android.sqlite.impl.UserPreferencesSQLiteOpenHelper;
import com.soldavo.android.util.BaseImageLoader;
import com.soldavo.android.util.DeviceConfiguration;

import java.util.ArrayList;
import java.util.List;

public abstract class TitleRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    public final DefaultFrameworkService frameworkService = new DefaultFrameworkService();
    public final int remoteViewsLayoutId;
    public final KindName kind;
    public final DeviceConfiguration deviceConfiguration;
    public final UserPreferencesSQLiteOpenHelper userPreferences;
    /**
     * Raw list of PlayableContent that updateContents rebuilds in place; the positions given to
     * getViewAt index into it.
     */
    public final ArrayList contents;

    public TitleRemoteViewsFactory(int remoteViewsLayoutId, KindName kind) {
        super();
        this.remoteViewsLayoutId = remoteViewsLayoutId;
        this.kind = kind;
        this.deviceConfiguration = App.instance.deviceConfiguration;
        this.userPreferences = Framework.instance.userPreferencesDataStore;
        this.contents = new ArrayList(0);
        // Filled during construction, so the list holds titles as soon as the factory exists, not
        // only after onDataSetChanged.
        updateContents();
    }

    @Override
    public final void onCreate() {}

    @Override
    public final void onDataSetChanged() {
        this.updateContents();
    }

    @Override
    public void onDestroy() {}

    @Override
    public final RemoteViews getViewAt(int position) {
        try {
            // A position past the end, for example after a refill shrank the list, throws here and
            // is handled by the outer catch, which returns null.
            final PlayableContent playable = (PlayableContent) this.contents.get(position);
            this.frameworkService.getClass();
            final App app = App.instance;
            final RemoteViews remoteViewsWidget = new RemoteViews(app.getPackageName(), this.remoteViewsLayoutId);

            // A fill-in intent is merged into the collection's pending-intent template, so tapping
            // the icon container queues this title's audio.
            remoteViewsWidget.setOnClickFillInIntent(R.id.notification_icon_container, Ascii.intentForQueueAudioTitleService(app, playable));

            // Case 0 shows title, artist and year; any other id shows only title and artist and
            // leaves the tertiary text as the layout has it.
            switch (((MusicWidgetRemoteViewsService$MusicRemoteViewsFactory) this).$r8$classId) {
                case 0:
                    remoteViewsWidget.setTextViewText(R.id.notification_main_title, playable.getTitle());
                    remoteViewsWidget.setTextViewText(R.id.notification_secondary_title, playable.getArtist());
                    remoteViewsWidget.setTextViewText(R.id.notification_tertiary_title, String.valueOf(playable.getYear())); // year
                    break;
                default:
                    remoteViewsWidget.setTextViewText(R.id.notification_main_title, playable.getTitle());
                    remoteViewsWidget.setTextViewText(R.id.notification_secondary_title, playable.getArtist()); // artist
                    break;
            }

            try {
                Framework.instance.getClass();
                // A loader or thumbnail failure only drops the image, and the row is still
                // returned.
                BaseImageLoader loader = Framework.getImageLoader().loader;
                loader.with(app);
                remoteViewsWidget.setImageViewBitmap(R.id.notification_icon,
                        loader.load(this.deviceConfiguration.getThumbnail(playable.getArtKey())).into());
            } catch (Throwable throwCoverPicCall) {
                // the cover image is optional
            }
            return remoteViewsWidget;
        } catch (Throwable t) {
            // Any other failure is reported to Bugsnag and gives a null row instead of reaching
            // the widget host.
            Bugsnag.getClient().notify(t, null);
            return null;
        }
    }

    @Override
    public final RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public final int getViewTypeCount() {
        // Every row is inflated from the single remoteViewsLayoutId.
        return 1;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions and hasStableIds is false, so a refill that reorders titles
        // shows them as new rows.
        return position;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final int getCount() {
        return this.contents.size();
    }

    /**
     * Clears and repopulates the same list object. An empty store or no match leaves it empty, and
     * getCount then returns 0. Kids mode is checked again for each title.
     */
    public final void updateContents() {
        List all = Framework.instance.playableContentDataStore.getAll();
        ArrayList contents = this.contents;
        contents.clear();
        for (PlayableContent playable : (List<PlayableContent>) all) {
            // only titles of this kind, and only children's titles in kids mode
            if (kind.equals(playable.getKindName()) && (!userPreferences.isKidsModeEnabled() || playable.getChildrens())) {
                contents.add(playable);
            }
        }
    }
}
