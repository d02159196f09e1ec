/*
 * Rebuilds each home-screen widget of the music player or the audiobook player so it shows the
 * current item and play state. Each method asks AppWidgetManager for its provider's widget ids
 * and, per id, builds a fresh RemoteViews: a list backed by a RemoteViewsService whose row clicks
 * go through a template intent, then either an idle state when the item is null or the item's
 * titles, a play or pause icon, transport buttons and cover art. The finished views are pushed
 * with updateAppWidget. The two methods follow the same steps and differ in layout, buttons and
 * the screen the icon opens.
 */
package com.soldavo.android.ui.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViews;

import com.soldavo.android.R;
import com.soldavo.android.app.App;
import com.soldavo.android.audio.PlaylistItem;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.service.widget.AudioBookWidgetRemoteViewsService;
import com.soldavo.android.service.widget.MusicWidgetRemoteViewsService;
import com.soldavo.android.ui.activity.HeadlessBGRestrictionCheckActivity;
import com.soldavo.android.ui.activity.MusicPlayerActivity;
import com.soldavo.android.ui.appwidget.AudiobookPlayerAppWidgetProvider;
import com.soldavo.android.ui.appwidget.MusicPlayerAppWidgetProvider;
import com.soldavo.android.util.BaseImageLoader;
import com.soldavo.android.util.IntentUtilKt;

import java.io.File;

import com.soldavo.android.service.Framework;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;

public final class AppWidgetUpdater {

    /**
     * Takes the current item, or null when nothing is loaded; isPlaying only matters for a
     * non-null item.
     */
    public static void updateMusicWidgets(PlaylistItem playlistItem, boolean isPlaying) {
        FrameworkServiceFactory.getInstance();
        App app = App.getInstance();
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);
        // With no widgets placed the array is empty and the loop does nothing.
        final int widgetIds[] = appWidgetManager.getAppWidgetIds(
                new ComponentName(app.getPackageName(), MusicPlayerAppWidgetProvider.class.getName()));

        // Each pass builds its RemoteViews from scratch, so nothing set for one widget carries
        // over to the next.
        for (int widgetId : widgetIds) {
            Intent headlessBGRestrictionIntent = new Intent(app, HeadlessBGRestrictionCheckActivity.class);
            headlessBGRestrictionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The widget id is the request code, so each widget gets its own PendingIntent;
            // FLAG_CANCEL_CURRENT replaces any earlier one, and FLAG_MUTABLE is needed so list
            // rows can fill in their own extras on this template.
            PendingIntent pendingIntentTemplate = PendingIntent.getActivity(app, widgetId, headlessBGRestrictionIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

            Intent adapter = new Intent(app, MusicWidgetRemoteViewsService.class);

            RemoteViews remoteViews = new RemoteViews(app.getPackageName(), R.layout.music_player_widget);

            // A clicked list row fills in this template and launches
            // HeadlessBGRestrictionCheckActivity in a new, cleared task.
            remoteViews.setPendingIntentTemplate(R.id.borrowed_titles, pendingIntentTemplate);
            remoteViews.setRemoteAdapter(R.id.borrowed_titles, adapter);
            // The empty view is shown while the adapter reports no rows.
            remoteViews.setEmptyView(R.id.borrowed_titles, R.id.music_widget_empty_view);

            if (playlistItem == null) {
                // Request code 0 is shared by every widget, so with FLAG_UPDATE_CURRENT they all
                // reuse one PendingIntent that the latest call updates.
                remoteViews.setOnClickPendingIntent(R.id.notification_icon, PendingIntent.getActivity(app, 0, IntentUtilKt.intentForHomeActivity(app, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, null), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setImageViewResource(R.id.notification_play_pause_button, R.drawable.ic_widget_play);
                remoteViews.setImageViewResource(R.id.notification_icon, R.drawable.icon_large);
                remoteViews.setTextViewText(R.id.notification_main_title, app.getString(R.string.generic_widget_idle_message));
                // Empty strings overwrite whatever the layout would otherwise show on these lines.
                remoteViews.setTextViewText(R.id.notification_secondary_title, "");
                remoteViews.setTextViewText(R.id.notification_tertiary_title, "");
            } else {
                Intent intent = new Intent(app, MusicPlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                remoteViews.setOnClickPendingIntent(R.id.notification_icon, PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                // The transport buttons send broadcasts that carry only an action string and no
                // component; they are immutable because nothing fills them in.
                remoteViews.setOnClickPendingIntent(R.id.notification_prev_button, PendingIntent.getBroadcast(app, 0, new Intent("AudioService:ACTION_PREVIOUS_TRACK"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setOnClickPendingIntent(R.id.notification_next_button, PendingIntent.getBroadcast(app, 0, new Intent("AudioService:ACTION_NEXT_TRACK"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setOnClickPendingIntent(R.id.notification_play_pause_button, PendingIntent.getBroadcast(app, 0, new Intent("AudioService:ACTION_TOGGLE_PLAY"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

                remoteViews.setTextViewText(R.id.notification_main_title, playlistItem.title);
                remoteViews.setTextViewText(R.id.notification_secondary_title, playlistItem.artist);
                remoteViews.setTextViewText(R.id.notification_tertiary_title, playlistItem.album);

                // The button shows the action a tap performs: pause while playing, play while
                // paused, with a matching content description for accessibility.
                if (isPlaying) {
                    remoteViews.setImageViewResource(R.id.notification_play_pause_button, R.drawable.ic_widget_pause);
                    remoteViews.setContentDescription(R.id.notification_play_pause_button, app.getString(R.string.pause_content_description));
                } else {
                    remoteViews.setImageViewResource(R.id.notification_play_pause_button, R.drawable.ic_widget_play);
                    remoteViews.setContentDescription(R.id.notification_play_pause_button, app.getString(R.string.play_content_description));
                }

                // Downloaded items hold coverArt as a local file path, other items pass it to the
                // loader as a string; the loader targets this widget id only.
                if (playlistItem.downloaded) {
                    BaseImageLoader loader = Framework.getImageLoader();
                    loader.with(app);
                    // coverArt must not be null here, since new File throws NullPointerException
                    // on a null path.
                    loader.load(new File(playlistItem.coverArt)).into(remoteViews, new int[]{widgetId}, app);
                } else {
                    BaseImageLoader loader = Framework.getImageLoader();
                    loader.with(app);
                    loader.load(playlistItem.coverArt).into(remoteViews, new int[]{widgetId}, app);
                }
            }

            // Sends the complete RemoteViews for this id, replacing what the widget showed before.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    /**
     * Same steps as updateMusicWidgets for audiobook widgets, with its own layout and empty view,
     * a rewind button instead of previous and next, no album line, and an icon that opens the
     * audio player for the AUDIOBOOK kind.
     */
    public static void updateAudiobookWidgets(PlaylistItem playlistItem, boolean isPlaying) {
        FrameworkServiceFactory.getInstance();
        App app = App.getInstance();
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);
        final int widgetIds[] = appWidgetManager.getAppWidgetIds(
                new ComponentName(app.getPackageName(), AudiobookPlayerAppWidgetProvider.class.getName()));

        for (int widgetId : widgetIds) {
            Intent headlessBGRestrictionCheckActivityIntent = new Intent(app, HeadlessBGRestrictionCheckActivity.class);
            headlessBGRestrictionCheckActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The per-widget request code keeps each widget's template apart, as in the music
            // method.
            PendingIntent pendingIntentTemplate = PendingIntent.getActivity(app, widgetId, headlessBGRestrictionCheckActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

            Intent adapter = new Intent(app, AudioBookWidgetRemoteViewsService.class);

            RemoteViews remoteViews = new RemoteViews(app.getPackageName(), R.layout.audiobook_player_widget);

            remoteViews.setPendingIntentTemplate(R.id.borrowed_titles, pendingIntentTemplate);
            remoteViews.setRemoteAdapter(R.id.borrowed_titles, adapter);
            remoteViews.setEmptyView(R.id.borrowed_titles, R.id.audiobook_widget_empty_view);

            // The idle state clears only two title lines, because this layout gets no third line
            // from this method.
            if (playlistItem == null) {
                remoteViews.setOnClickPendingIntent(R.id.notification_icon, PendingIntent.getActivity(app, 0, IntentUtilKt.intentForHomeActivity(app, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, null), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setImageViewResource(R.id.widget_play_pause_button, R.drawable.ic_widget_play);
                remoteViews.setImageViewResource(R.id.notification_icon, R.drawable.icon_large);
                remoteViews.setTextViewText(R.id.notification_main_title, app.getString(R.string.generic_widget_idle_message));
                remoteViews.setTextViewText(R.id.notification_secondary_title, "");
            } else {
                // Unlike the music widget, the target intent comes from intentForAudioPlayer; its
                // flags are then replaced so the player starts in a new, cleared task.
                Intent intent = IntentUtilKt.intentForAudioPlayer(app, KindName.AUDIOBOOK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                remoteViews.setOnClickPendingIntent(R.id.notification_icon, PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                // Rewind and toggle go out as broadcasts carrying only an action string, like the
                // music controls.
                remoteViews.setOnClickPendingIntent(R.id.widget_skip_back_button, PendingIntent.getBroadcast(app, 0, new Intent("AudioService:ACTION_REWIND"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                remoteViews.setOnClickPendingIntent(R.id.widget_play_pause_button, PendingIntent.getBroadcast(app, 0, new Intent("AudioService:ACTION_TOGGLE_PLAY"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

                remoteViews.setTextViewText(R.id.notification_main_title, playlistItem.title);
                remoteViews.setTextViewText(R.id.notification_secondary_title, playlistItem.artist);

                // The play or pause icon and its description follow isPlaying, as in the music
                // method.
                if (isPlaying) {
                    remoteViews.setImageViewResource(R.id.widget_play_pause_button, R.drawable.ic_widget_pause);
                    remoteViews.setContentDescription(R.id.widget_play_pause_button, app.getString(R.string.pause_content_description));
                } else {
                    remoteViews.setImageViewResource(R.id.widget_play_pause_button, R.drawable.ic_widget_play);
                    remoteViews.setContentDescription(R.id.widget_play_pause_button, app.getString(R.string.play_content_description));
                }

                // The cover source follows the downloaded flag: a File built from the path, or the
                // string as is.
                if (playlistItem.downloaded) {
                    BaseImageLoader loader = Framework.getImageLoader();
                    loader.with(app);
                    loader.load(new File(playlistItem.coverArt)).into(remoteViews, new int[]{widgetId}, app);
                } else {
                    BaseImageLoader loader = Framework.getImageLoader();
                    loader.with(app);
                    loader.load(playlistItem.coverArt).into(remoteViews, new int[]{widgetId}, app);
                }
            }

            // Replaces this widget's content with the newly built views.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
