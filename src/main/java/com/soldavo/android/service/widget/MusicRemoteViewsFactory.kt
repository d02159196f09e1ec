/*
 * Supplies the rows of a collection widget for one kind of playable content. The list is filled at
 * construction and refilled on each onDataSetChanged. Only items of the matching kind are kept,
 * and when the kids_mode preference is on, only those marked for children. getViewAt builds each
 * row from the given layout with title and artist, adds the year for variant 0, and adds a
 * thumbnail when loading succeeds. Each row's click carries the title id and title toward
 * QueueAudioTitleService.
 */
package com.soldavo.android.service.widget

import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.bugsnag.android.Bugsnag
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.audio.QueueAudioTitleService
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper

class MusicRemoteViewsFactory(
    private val remoteViewsLayoutId: Int,
    private val kind: KindName,
    private val variant: Int
) : RemoteViewsService.RemoteViewsFactory {

    private val deviceConfiguration: DeviceConfiguration = Framework.deviceConfiguration
    private val userPreferences: PostPlayInfoTableHelper = Framework.instance.userPreferencesDataStore

    /**
     * Shared by getCount and getViewAt, so positions index into it until the next refill.
     */
    private val contents: MutableList<PlayableContent> = mutableListOf()

    init {
        updateContents()
    }

    override fun getCount(): Int = contents.size

    /**
     * Ids are just positions and change after a refill, which is why hasStableIds returns false.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewAt(position: Int): RemoteViews? {
        try {
            val content = contents[position]

            val context = App.getInstance()
            val views: RemoteViews = RemoteViews(context.packageName, remoteViewsLayoutId)
            val intent = Intent(context, QueueAudioTitleService::class.java)
                .putExtra("EXTRA_TITLE_ID", content.titleId)
                .putExtra("EXTRA_CONTENT_TITLE", content.title)
            // The fill-in intent only merges its extras into the collection's click template, so
            // every row reaches the same service with different extras.
            views.setOnClickFillInIntent(R.id.notification_icon_container, intent)

            // Variant 0 also shows the year; any other value leaves the tertiary text unset.
            when (variant) {
                0 -> {
                    views.setTextViewText(R.id.notification_main_title, content.title)
                    views.setTextViewText(R.id.notification_secondary_title, content.artist)
                    views.setTextViewText(R.id.notification_tertiary_title, content.year.toString())
                }

                else -> {
                    views.setTextViewText(R.id.notification_main_title, content.title)
                    views.setTextViewText(R.id.notification_secondary_title, content.artist)
                }
            }

            // Image errors are swallowed so the row still appears with text only.
            try {
                val loader: BaseImageLoader = Framework.imageLoader
                loader.with(context)
                views.setImageViewBitmap(
                    R.id.notification_icon,
                    loader.load(deviceConfiguration.getThumbnail(content.artKey)).into()
                )
            } catch (e: Throwable) {
                // ignored
            }

            return views
        } catch (e: Throwable) {
            // Any other failure, including an out-of-range position after a refill, is reported
            // and yields no view.
            Bugsnag.getClient().notify(e, null)
            return null
        }
    }

    override fun getViewTypeCount(): Int = 1

    override fun hasStableIds(): Boolean = false

    override fun onCreate() {
        // no-op
    }

    override fun onDataSetChanged() {
        updateContents()
    }

    override fun onDestroy() {
        // no-op
    }

    fun updateContents() {
        val allPlayables = Framework.instance.playableContentDataStore.getAll()

        // Cleared first so repeated refills do not duplicate items.
        contents.clear()

        for (contentDto in allPlayables) {
            if (kind == contentDto.kindName) {
                // With kids_mode on, an item with childrens false is skipped; with it off, every
                // matching-kind item is kept.
                if (!userPreferences.internalGetBooleanValueForColumn("kids_mode") || contentDto.childrens) {
                    contents.add(contentDto)
                }
            }
        }
    }

}
