/*
 * Plays two roles over the same four fields, and the constructor decides which one applies. As a
 * list presenter it builds publisher rows with a square thumbnail and binds the name and image. On
 * selection it calls the callback and then opens a browse fragment for the publisher id and
 * kindId. As a media source event dispatcher it forwards each load or format event to every
 * registered MediaSourceEventListener on that listener's handler, tagged with the stored window
 * index and media period id. Dispatch methods expect an instance from the list constructors, and
 * presenter methods expect one from the first constructor.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.util.Util
import com.soldavo.android.R
import com.soldavo.android.bean.Publisher
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.PublisherViewHolder
import com.soldavo.android.util.BaseImageLoader

import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

class PublisherPresenter : ObjectAdapter.Presenter {
  // Also serves as a media source event dispatcher: fragmentHost then holds the media period id,
  // kindId the media time offset in ms, thumbnailWidthHeight the window index and
  // onItemSelected the registered listeners.
  @JvmField val fragmentHost: Any?
  @JvmField val kindId: Long
  @JvmField val thumbnailWidthHeight: Int
  @JvmField val onItemSelected: Any?

  constructor(
    fragmentHost: FragmentHost, 
    kindId: Long, 
    thumbnailWidthHeight: Int, 
    onItemSelected: (Publisher) -> Unit
  ) {
    this.fragmentHost = fragmentHost
    this.kindId = kindId
    this.thumbnailWidthHeight = thumbnailWidthHeight
    this.onItemSelected = onItemSelected
  }

  /**
   * With an empty listener list, every dispatch method loops over nothing; the window index is 0
   * and the period id is null.
   */
  constructor() : this(CopyOnWriteArrayList<ListenerAndHandler>(), 0, null, 0L)

  constructor(
    listenerAndHandlers: CopyOnWriteArrayList<ListenerAndHandler>,
    windowIndex: Int,
    mediaPeriodId: MediaSource.MediaPeriodId?,
    mediaTimeOffsetMs: Long
  ) {
    onItemSelected = listenerAndHandlers
    thumbnailWidthHeight = windowIndex
    fragmentHost = mediaPeriodId
    kindId = mediaTimeOffsetMs
  }

  /**
   * Converts to milliseconds and shifts by the stored offset: with an offset of 1000, 2500000 us
   * gives 2500 + 1000 = 3500 ms. C.TIME_UNSET comes through unchanged instead of being shifted.
   */
  fun adjustMediaTime(mediaTimeUs: Long): Long {
    val mediaTimeMs = Util.usToMs(mediaTimeUs)
    return if (mediaTimeMs != C.TIME_UNSET) kindId + mediaTimeMs else C.TIME_UNSET
  }

  fun downstreamFormatChanged(mediaLoadData: MediaLoadData) {
    // Iteration runs over a snapshot of the list, so listeners added or removed during a dispatch
    // do not affect it. postOrRun makes the call at once on the handler's own thread and posts it
    // otherwise.
    for (listenerAndHandler in onItemSelected as CopyOnWriteArrayList<ListenerAndHandler>) {
      val listener = listenerAndHandler.listener
      // The nullable cast lets a null period id pass through to listeners.
      Util.postOrRun(listenerAndHandler.handler) { listener.onDownstreamFormatChanged(thumbnailWidthHeight, fragmentHost as MediaSource.MediaPeriodId?, mediaLoadData) }
    }
  }

  fun loadCanceled(loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
    for (listenerAndHandler in onItemSelected as CopyOnWriteArrayList<ListenerAndHandler>) {
      val listener = listenerAndHandler.listener as MediaSourceEventListener
      Util.postOrRun(listenerAndHandler.handler, Runnable { listener.onLoadCanceled(thumbnailWidthHeight, fragmentHost as MediaSource.MediaPeriodId?, loadEventInfo, mediaLoadData) })
    }
  }

  fun loadCompleted(loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
    for (listenerAndHandler in onItemSelected as CopyOnWriteArrayList<ListenerAndHandler>) {
      val listener = listenerAndHandler.listener as MediaSourceEventListener
      Util.postOrRun(listenerAndHandler.handler, Runnable { listener.onLoadCompleted(thumbnailWidthHeight, fragmentHost as MediaSource.MediaPeriodId?, loadEventInfo, mediaLoadData) })
    }
  }

  fun loadError(loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {
    for (listenerAndHandler in onItemSelected as CopyOnWriteArrayList<ListenerAndHandler>) {
      val listener = listenerAndHandler.listener as MediaSourceEventListener
      Util.postOrRun(listenerAndHandler.handler, Runnable { listener.onLoadError(thumbnailWidthHeight, fragmentHost as MediaSource.MediaPeriodId?, loadEventInfo, mediaLoadData, error, wasCanceled) })
    }
  }

  fun loadStarted(loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
    for (listenerAndHandler in onItemSelected as CopyOnWriteArrayList<ListenerAndHandler>) {
      val listener = listenerAndHandler.listener as MediaSourceEventListener
      Util.postOrRun(listenerAndHandler.handler, Runnable { listener.onLoadStarted(thumbnailWidthHeight, fragmentHost as MediaSource.MediaPeriodId?, loadEventInfo, mediaLoadData) })
    }
  }

  fun upstreamDiscarded(mediaLoadData: MediaLoadData) {
    // Unlike the other dispatch methods, this cast needs a non-null period id and throws on null.
    val mediaPeriodId = fragmentHost as MediaSource.MediaPeriodId
    for (listenerAndHandler in onItemSelected as CopyOnWriteArrayList<ListenerAndHandler>) {
      val listener = listenerAndHandler.listener as MediaSourceEventListener
      Util.postOrRun(listenerAndHandler.handler, Runnable { listener.onUpstreamDiscarded(thumbnailWidthHeight, mediaPeriodId, mediaLoadData) })
    }
  }

  override
  fun getItemSpanSize(): Int = 1

  override
  fun onCreateViewHolder(context: Context, inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
    val view = inflater.inflate(R.layout.publisher_list_item, parent, false)
    val viewHolder = PublisherViewHolder(view)
    // The thumbnail is made thumbnailWidthHeight pixels square; with no thumbnail view or no
    // layout params, it keeps its inflated size.
    viewHolder.thumbnail?.apply {
      layoutParams = layoutParams?.apply {
        height = thumbnailWidthHeight
        width = thumbnailWidthHeight
      }
    }
    return viewHolder
  }

  override
  fun onBindViewHolder(holder: RecyclerView.ViewHolder, data: Any, position: Int) {
    with (holder as PublisherViewHolder) {
      // Any data that is not a Publisher throws here.
      val publisher: Publisher = data as Publisher
      name?.text = publisher.name
      // A blank thumbnail, empty or whitespace only, loads the default account drawable instead.
      if (publisher.thumbnail.isBlank()) {
        val imageLoader = Framework.imageLoader
        // The shared loader is pointed at this item's context before each load.
        imageLoader.with(holder.itemView.context)
        imageLoader.load(R.drawable.ic_account_v4).into(thumbnail)
      } else {
        val imageLoader = Framework.imageLoader
        imageLoader.with(holder.itemView.context)
        imageLoader.load(publisher.thumbnail).into(thumbnail)
      }
    }
  }
  override
  fun onItemSelected(data: Any) {
    // The callback runs before the fragment is added, so if it throws, no fragment opens. Any
    // Throwable here, failed casts included, is logged and dropped.
    try {
      val publisher: Publisher = data as Publisher
      (onItemSelected as (Publisher) -> Unit).invoke(publisher)
      (fragmentHost as FragmentHost).addFragment(
        FragmentFactory.newBrowsePublisherFragment(publisher.id, kindId)
      )
    } catch (e: Throwable) {
      Log.w("PublisherPresenter", "onItemSelected failed", e)
    }
  }

  /** A listener and the handler its events are posted on, as kept in the dispatcher's list. */
  class ListenerAndHandler(@JvmField val handler: Handler, @JvmField val listener: MediaSourceEventListener)
}
