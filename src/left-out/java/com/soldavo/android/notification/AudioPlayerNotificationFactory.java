/*
 * Builds the playback notification in two steps that share state through fields.
 * createNotificationAsync records the item, play state, repeat mode and shuffle mode, then starts
 * loading the cover art image. createNotificationWithBitmap reads those fields back and builds a
 * media-style notification whose layout depends on the factory's type. It then passes the
 * notification to the callback given at construction. createNotificationAsync must therefore run
 * before createNotificationWithBitmap.
 */
package com.soldavo.android.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.os.BundleKt;

import com.google.common.base.Ascii;
import com.soldavo.android.R;
import com.soldavo.android.app.App;
import com.soldavo.android.audio.AudioService;
import com.soldavo.android.audio.AudioService$onDestroy$1;
import com.soldavo.android.audio.AudioType;
import com.soldavo.android.audio.PlaylistItem;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.RepeatMode;
import com.soldavo.android.bean.ShuffleMode;
import com.soldavo.android.service.Framework;
import com.soldavo.android.ui.miniplayer.MiniPlayerView$1$1$1;
import com.soldavo.android.util.BaseImageLoader;

import java.io.File;
import java.util.Arrays;

import kotlin.collections.ArraysKt___ArraysKt;
import kotlin.jvm.functions.Function1;

import okio.Utf8;

public final class AudioPlayerNotificationFactory {

    /**
     * Set by createNotificationAsync and null until then; createNotificationWithBitmap throws
     * while it is unset.
     */
    public PlaylistItem item;
    public boolean playing;
    public final AudioPlayerNotificationFactory$Factory factory;
    public final Function1 callback;
    public final App context;
    public RepeatMode repeatMode;
    public ShuffleMode shuffleMode;

    /**
     * Only a MusicFactory is accepted here, which is why createNotificationWithBitmap can cast the
     * factory field back to that class.
     */
    public AudioPlayerNotificationFactory(AudioPlayerNotificationFactory$MusicFactory factory, AudioService$onDestroy$1 callback) {
        this.factory = factory;
        this.callback = callback;
        BundleKt.getInstance().getClass();
        this.context = App.instance;
        // Both modes start as OFF, so the fields hold a value before the first
        // createNotificationAsync call.
        this.repeatMode = RepeatMode.OFF;
        this.shuffleMode = ShuffleMode.OFF;
    }

    /**
     * The arguments go into fields first because the bitmap step reads them later; a newer call
     * overwrites them, and the notification uses whatever values are current when
     * createNotificationWithBitmap runs.
     */
    public final void createNotificationAsync(PlaylistItem item, boolean playing, RepeatMode repeatMode, ShuffleMode shuffleMode) {
        // A null item or mode throws here, before any field is changed.
        Utf8.checkNotNullParameter("item", item);
        Utf8.checkNotNullParameter("repeatMode", repeatMode);
        Utf8.checkNotNullParameter("shuffleMode", shuffleMode);
        this.item = item;
        this.playing = playing;
        this.repeatMode = repeatMode;
        this.shuffleMode = shuffleMode;

        // A downloaded item's coverArt is treated as a local file path and turned into a file URI
        // string; otherwise the value is passed to the loader unchanged.
        String str = item.downloaded ? new File(item.coverArt).toURI().toString() : item.coverArt;
        Framework.instance.getClass();
        BaseImageLoader loader = Framework.getImageLoader().loader;
        loader.with(this.context);
        // The load names R.drawable.icon_large as its error image, and its target object is given
        // this factory instance.
        loader.load(str).error(R.drawable.icon_large).into(new MiniPlayerView$1$1$1(4, this));
    }

    /**
     * Uses the given bitmap as the large icon and hands the result to callback instead of
     * returning it.
     */
    public final void createNotificationWithBitmap(Bitmap bitmap) {
        PlaylistItem playlistItem = this.item;
        // A null item here means createNotificationAsync has not run yet, so no notification can
        // be built.
        if (playlistItem == null) {
            Utf8.throwUninitializedPropertyAccessException("item");
            throw null;
        }
        // The fields are copied into locals, so every step of this build works from one snapshot
        // of them.
        boolean playing = this.playing;
        RepeatMode repeatMode = this.repeatMode;
        ShuffleMode shuffleMode = this.shuffleMode;
        // The constructor only accepts a MusicFactory, so this cast holds for every instance it
        // creates.
        AudioPlayerNotificationFactory$MusicFactory factory = (AudioPlayerNotificationFactory$MusicFactory) this.factory;
        Context context = factory.context;
        Object mediaSessionToken = factory.mediaSessionToken;
        Notification build;
        // The type picks the layout: 0 gives music with five actions, 1 gives audiobook with four,
        // and any other value gives a single play/pause control behind a placeholder.
        switch (factory.type) {
            case 0: {
                // A null bitmap throws here, before any intent is built.
                Utf8.checkNotNullParameter("bitmap", bitmap);
                Utf8.checkNotNullParameter("repeatMode", repeatMode);
                Utf8.checkNotNullParameter("shuffleMode", shuffleMode);
                Utf8.checkNotNullExpressionValue("context", context);
                // Tapping the notification opens the player screen that Ascii.intentForAudioPlayer
                // builds for music.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, Ascii.intentForAudioPlayer(context, KindName.MUSIC).setFlags(67108864), 201326592);
                // PendingIntents are matched on request code together with the intent's action, so
                // these request-code-0 broadcasts stay separate because their actions differ; the
                // toggle uses 2.
                PendingIntent previousIntent = PendingIntent.getBroadcast(context, 0, new Intent("AudioService:ACTION_PREVIOUS_TRACK"), 201326592);
                PendingIntent nextIntent = PendingIntent.getBroadcast(context, 0, new Intent("AudioService:ACTION_NEXT_TRACK"), 201326592);
                PendingIntent togglePlayIntent = PendingIntent.getBroadcast(context, 2, new Intent("AudioService:ACTION_TOGGLE_PLAY"), 201326592);
                PendingIntent terminateIntent = PendingIntent.getBroadcast(context, 0, new Intent("AudioService:ACTION_TERMINATE"), 201326592);
                // The shuffle action toggles between shuffling the album and no shuffle
                ShuffleMode nextShuffleMode;
                // Example: a current mode of ALBUM falls to default, so the button asks for OFF,
                // while OFF or ALL_ALBUMS ask for ALBUM.
                switch (shuffleMode) {
                    case OFF:
                    case ALL_ALBUMS:
                        nextShuffleMode = ShuffleMode.ALBUM;
                        break;
                    default:
                        nextShuffleMode = ShuffleMode.OFF;
                        break;
                }
                // The requested mode is sent as its enum name string in the extra.
                PendingIntent shuffleIntent = PendingIntent.getBroadcast(context, 0, new Intent("AudioService:ACTION_SHUFFLE_MODE").putExtra("AudioService:EXTRA_SHUFFLE_MODE", nextShuffleMode.name()), 201326592);
                // The repeat action cycles to the next repeat mode, wrapping around to OFF
                RepeatMode[] values = RepeatMode.values();
                int ordinal = repeatMode.ordinal() + 1;
                // The last declared constant has ordinal+1 equal to values().length, one past
                // getLastIndex, so it wraps to OFF; any earlier constant yields the next one in
                // declaration order.
                RepeatMode nextRepeatMode = (ordinal >= 0 && ordinal <= ArraysKt___ArraysKt.getLastIndex(values)) ? values[ordinal] : RepeatMode.OFF;
                PendingIntent repeatIntent = PendingIntent.getBroadcast(context, 0, new Intent("AudioService:ACTION_REPEAT_MODE").putExtra("AudioService:EXTRA_REPEAT_MODE", nextRepeatMode.name()), 201326592);
                // While playing, the button shows pause; while paused, it shows play, and the
                // label follows the same state.
                int playIcon = playing ? R.drawable.ic_notification_player_pause : R.drawable.ic_notification_player_play;
                String playLabel = playing ? context.getString(R.string.pause_content_description) : context.getString(R.string.play_content_description);
                Utf8.checkNotNullExpressionValue("if (playing) context.get\u2026play_content_description)", playLabel);
                // Both branches give the same array. The indexes count actions in the order they
                // are added below (shuffle 0, previous 1, play/pause 2, next 3, repeat 4), so the
                // compact view shows previous, play/pause and next.
                int[] compactActions = playing ? new int[]{1, 2, 3} : new int[]{1, 2, 3};
                int shuffleIcon;
                // ALBUM and ALL_ALBUMS both show the shuffle-on icon, but pressing it from
                // ALL_ALBUMS still asks for ALBUM rather than OFF.
                switch (shuffleMode) {
                    case ALL_ALBUMS:
                    case ALBUM:
                        shuffleIcon = R.drawable.ic_aa_shuffle_on;
                        break;
                    default:
                        shuffleIcon = R.drawable.ic_aa_shuffle_off;
                        break;
                }
                int repeatIcon;
                // ONE gets its own icon, ALL gets the repeat-on icon, and every other mode gets
                // the off icon.
                switch (repeatMode) {
                    case ALL:
                        repeatIcon = R.drawable.ic_aa_repeat_on;
                        break;
                    case ONE:
                        repeatIcon = R.drawable.ic_aa_repeat_one_on;
                        break;
                    default:
                        repeatIcon = R.drawable.ic_aa_repeat_off;
                        break;
                }
                // All three layouts use this same channel id.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "playback_controls_notification_channel");
                Notification notification = builder.mNotification;
                notification.icon = R.drawable.ic_gcm_notification_stroke;
                builder.setContentTitle(playlistItem.title);
                builder.setContentText(playlistItem.artist);
                builder.setLargeIcon(bitmap);
                // setFlag adds the flag when playing is true and removes it when false, so each
                // rebuild makes it follow the play state.
                builder.setFlag(2, playing);
                builder.mVisibility = 1;
                builder.mCategory = "transport";
                androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
                // Links the notification to the media session. This cast needs a
                // MediaSessionCompat.Token, which types 0 and 1 hold.
                style.mToken = (MediaSessionCompat.Token) mediaSessionToken;
                // The style gets its own copy, so later writes to compactActions do not reach it.
                style.mActionsToShowInCompact = Arrays.copyOf(compactActions, compactActions.length);
                builder.setStyle(style);
                String shuffleLabel = context.getString(R.string.shuffle_mode);
                // The order of these addAction calls fixes the indexes that compactActions refers
                // to, so reordering them changes what the compact view shows; a zero resource id
                // yields a null icon.
                builder.addAction(new NotificationCompat.Action(shuffleIcon == 0 ? null : IconCompat.createWithResource(null, "", shuffleIcon), NotificationCompat.Builder.limitCharSequenceLength(shuffleLabel), shuffleIntent, new Bundle(), null, null, true, 0, true, false, false));
                String previousLabel = context.getString(R.string.previous_track_label);
                builder.addAction(new NotificationCompat.Action(IconCompat.createWithResource(null, "", R.drawable.ic_notification_player_skip_previous), NotificationCompat.Builder.limitCharSequenceLength(previousLabel), previousIntent, new Bundle(), null, null, true, 0, true, false, false));
                builder.addAction(new NotificationCompat.Action(playIcon == 0 ? null : IconCompat.createWithResource(null, "", playIcon), NotificationCompat.Builder.limitCharSequenceLength(playLabel), togglePlayIntent, new Bundle(), null, null, true, 0, true, false, false));
                String nextLabel = context.getString(R.string.next_track_label);
                builder.addAction(new NotificationCompat.Action(IconCompat.createWithResource(null, "", R.drawable.ic_notification_player_skip_next), NotificationCompat.Builder.limitCharSequenceLength(nextLabel), nextIntent, new Bundle(), null, null, true, 0, true, false, false));
                String repeatLabel = context.getString(R.string.repeat_mode);
                builder.addAction(new NotificationCompat.Action(repeatIcon == 0 ? null : IconCompat.createWithResource(null, "", repeatIcon), NotificationCompat.Builder.limitCharSequenceLength(repeatLabel), repeatIntent, new Bundle(), null, null, true, 0, true, false, false));
                // The content intent opens the player on tap, and the delete intent broadcasts
                // ACTION_TERMINATE when the user dismisses the notification.
                builder.mContentIntent = contentIntent;
                notification.deleteIntent = terminateIntent;
                build = builder.build();
                Utf8.checkNotNullExpressionValue("notificationBuilder.build()", build);
                break;
            }
            // In the audiobook layout, rewind and fast forward replace previous and next and a
            // bookmark action is added; there are no shuffle or repeat controls, so repeatMode and
            // shuffleMode are only null-checked.
            case 1: {
                Utf8.checkNotNullParameter("bitmap", bitmap);
                Utf8.checkNotNullParameter("repeatMode", repeatMode);
                Utf8.checkNotNullParameter("shuffleMode", shuffleMode);
                Utf8.checkNotNullExpressionValue("context", context);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, Ascii.intentForAudioPlayer(context, KindName.AUDIOBOOK).setFlags(67108864), 201326592);
                PendingIntent rewindIntent = PendingIntent.getBroadcast(context, 0, new Intent("AudioService:ACTION_REWIND"), 201326592);
                PendingIntent fastForwardIntent = PendingIntent.getBroadcast(context, 0, new Intent("AudioService:ACTION_FAST_FORWARD"), 201326592);
                PendingIntent togglePlayIntent = PendingIntent.getBroadcast(context, 2, new Intent("AudioService:ACTION_TOGGLE_PLAY"), 201326592);
                // Bookmark uses request code 1 and toggle uses 2, while the other broadcasts share
                // 0 and differ only by action.
                PendingIntent bookmarkIntent = PendingIntent.getBroadcast(context, 1, new Intent("AudioService:ACTION_ADD_BOOKMARK"), 201326592);
                PendingIntent terminateIntent = PendingIntent.getBroadcast(context, 0, new Intent("AudioService:ACTION_TERMINATE"), 201326592);
                int playIcon = playing ? R.drawable.ic_notification_player_pause : R.drawable.ic_notification_player_play;
                String playLabel = playing ? context.getString(R.string.pause_content_description) : context.getString(R.string.play_content_description);
                Utf8.checkNotNullExpressionValue("if (playing) context.get\u2026play_content_description)", playLabel);
                // The indexes are rewind 0, play/pause 1, fast forward 2 and bookmark 3, so the
                // compact view leaves out the bookmark.
                int[] compactActions = playing ? new int[]{0, 1, 2} : new int[]{0, 1, 2};
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "playback_controls_notification_channel");
                Notification notification = builder.mNotification;
                notification.icon = R.drawable.ic_gcm_notification_stroke;
                builder.setContentTitle(playlistItem.title);
                builder.setContentText(playlistItem.artist);
                builder.setLargeIcon(bitmap);
                builder.setFlag(2, playing);
                builder.mVisibility = 1;
                builder.mCategory = "transport";
                androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
                // This is the same token cast as in the music layout, and it ties this
                // notification to the media session.
                style.mToken = (MediaSessionCompat.Token) mediaSessionToken;
                style.mActionsToShowInCompact = Arrays.copyOf(compactActions, compactActions.length);
                builder.setStyle(style);
                String rewindLabel = context.getString(R.string.rewind_fifteen_seconds_content_description);
                builder.addAction(new NotificationCompat.Action(IconCompat.createWithResource(null, "", R.drawable.ic_notification_rewind_15), NotificationCompat.Builder.limitCharSequenceLength(rewindLabel), rewindIntent, new Bundle(), null, null, true, 0, true, false, false));
                builder.addAction(new NotificationCompat.Action(playIcon == 0 ? null : IconCompat.createWithResource(null, "", playIcon), NotificationCompat.Builder.limitCharSequenceLength(playLabel), togglePlayIntent, new Bundle(), null, null, true, 0, true, false, false));
                String fastForwardLabel = context.getString(R.string.fast_forward_fifteen_seconds_content_description);
                builder.addAction(new NotificationCompat.Action(IconCompat.createWithResource(null, "", R.drawable.ic_notification_fast_forward_15), NotificationCompat.Builder.limitCharSequenceLength(fastForwardLabel), fastForwardIntent, new Bundle(), null, null, true, 0, true, false, false));
                String bookmarkLabel = context.getString(R.string.bookmarks);
                builder.addAction(new NotificationCompat.Action(IconCompat.createWithResource(null, "", R.drawable.ic_ab_add_bookmark), NotificationCompat.Builder.limitCharSequenceLength(bookmarkLabel), bookmarkIntent, new Bundle(), null, null, true, 0, true, false, false));
                builder.mContentIntent = contentIntent;
                notification.deleteIntent = terminateIntent;
                build = builder.build();
                Utf8.checkNotNullExpressionValue("notificationBuilder.build()", build);
                break;
            }
            // Any type other than 0 or 1 lands here; for the type-2 constructor the stored object
            // is an AudioType.
            default: {
                Utf8.checkNotNullParameter("bitmap", bitmap);
                Utf8.checkNotNullParameter("repeatMode", repeatMode);
                Utf8.checkNotNullParameter("shuffleMode", shuffleMode);
                // AUDIOBOOK opens the audiobook player screen, and any other value opens the music
                // one.
                KindName kindName = (AudioType) mediaSessionToken == AudioType.AUDIOBOOK ? KindName.AUDIOBOOK : KindName.MUSIC;
                Utf8.checkNotNullExpressionValue("context", context);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, Ascii.intentForAudioPlayer(context, kindName).setFlags(67108864), 201326592);
                // Unlike the other layouts, play/pause here targets AudioService directly through
                // an explicit intent and getService instead of a broadcast.
                Intent intent = new Intent(context, AudioService.class);
                intent.setAction("AudioService:ACTION_TOGGLE_PLAY");
                PendingIntent togglePlayIntent = PendingIntent.getService(context, 2, intent, 201326592);
                PendingIntent terminateIntent = PendingIntent.getBroadcast(context, 0, new Intent("AudioService:ACTION_TERMINATE"), 201326592);
                int playIcon = playing ? R.drawable.ic_notification_player_pause : R.drawable.ic_notification_player_play;
                String playLabel = playing ? context.getString(R.string.pause_content_description) : context.getString(R.string.play_content_description);
                Utf8.checkNotNullExpressionValue("if (playing) context.get\u2026play_content_description)", playLabel);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "playback_controls_notification_channel");
                Notification notification = builder.mNotification;
                notification.icon = R.drawable.ic_gcm_notification_stroke;
                builder.setContentTitle(playlistItem.title);
                builder.setContentText(playlistItem.artist);
                builder.setLargeIcon(bitmap);
                builder.setFlag(2, playing);
                builder.mVisibility = 1;
                builder.mCategory = "transport";
                // No session token is set, so this notification is not tied to a media session.
                androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
                // Index 1 is the play/pause action, which is added second below.
                style.mActionsToShowInCompact = new int[]{1};
                builder.setStyle(style);
                // Empty placeholder action so the play/pause action sits at index 1
                builder.addAction(new NotificationCompat.Action(IconCompat.createWithResource(null, "", R.drawable.empty), NotificationCompat.Builder.limitCharSequenceLength(null), null, new Bundle(), null, null, true, 0, true, false, false));
                builder.addAction(new NotificationCompat.Action(playIcon == 0 ? null : IconCompat.createWithResource(null, "", playIcon), NotificationCompat.Builder.limitCharSequenceLength(playLabel), togglePlayIntent, new Bundle(), null, null, true, 0, true, false, false));
                builder.mContentIntent = contentIntent;
                notification.deleteIntent = terminateIntent;
                build = builder.build();
                Utf8.checkNotNullExpressionValue("notificationBuilder.build()", build);
                break;
            }
        }
        // The built notification reaches the caller only through this callback; if the bitmap is
        // null or the item is unset, an exception is thrown earlier and the callback is never
        // invoked.
        this.callback.invoke(build);
    }
}
