/*
 * One class serves as several unrelated callbacks, carrying a classId and two captured values,
 * first and second, that each method casts to the types it needs. execute deletes stored events or
 * records dropped-event counts in the event store. invoke forwards player analytics events to an
 * AnalyticsListener. apply loads a batch of persisted events and attaches their stored metadata.
 * onCheckedChanged keeps a font chip selected and reports the chosen font, and onApplyWindowInsets
 * turns system insets into padding. Only execute, invoke(o) and onApplyWindowInsets look at
 * classId, and a caller that passes values of the wrong types gets a ClassCastException at the
 * first cast.
 */
package o.com.soldavo.android.ui.util

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.braze.ui.inappmessage.DefaultInAppMessageViewWrapper
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.TracksInfo
import com.google.android.exoplayer2.analytics.AnalyticsCollector
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.material.chip.ChipGroup
import com.soldavo.android.ui.ebook.presenter.reflowable.Font
import com.soldavo.android.ui.ebook.presenter.reflowable.ReaderSettings
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookSettingsMenu
import androidx.core.graphics.Insets
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.AutoValue_EventInternal
import com.google.android.datatransport.runtime.AutoValue_TransportContext
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.persistence.AutoValue_EventStoreConfig
import com.google.android.datatransport.runtime.scheduling.persistence.AutoValue_PersistedEvent
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.soldavo.android.di.koin.Koin
import com.soldavo.android.di.koin.instance.ResolutionContext
import java.util.HashMap
import java.util.HashSet
import kotlin.jvm.internal.Ref

class WindowUtilsLambda(val classId: Int, val first: Any, val second: Any) :
  ListenerSet.Event<Any?>,
  ListenerSet.IterationFinishedEvent<Any?>,
  ChipGroup.OnCheckedChangeListener,
  OnApplyWindowInsetsListener,
  SynchronizationGuard.CriticalSection,
  SQLiteEventStore.Function {

  /**
   * classId 12 deletes the events whose ids are in second. Any other value records a drop count
   * for each entry of the map in second.
   */
  override fun execute(): Any? {
    when (classId) {
      12 -> {
        val eventStore = (first as Uploader).eventStore as SQLiteEventStore
        val iterable = second as Iterable<*>
        // The statement is only compiled and run when there is at least one id, so an empty batch
        // does no database work.
        if (iterable.iterator().hasNext()) {
          val s = "DELETE FROM events WHERE _id in " + SQLiteEventStore.toIdList(iterable)
          eventStore.getDb().compileStatement(s).execute()
        }
        return null
      }
      else -> {
        val uploader = first as Uploader
        // Each key must be a String and each value an Int. Every entry gets the same reason, so an
        // entry ("x", 3) records 3 dropped events under "x".
        for (entry in (second as HashMap<*, *>).entries) {
          val count = (entry.value as Int).toLong()
          val reason = LogEventDropped.Reason.INVALID_PAYLOD
          val key = entry.key as String
          (uploader.clientHealthMetricsStore as SQLiteEventStore).recordLogEventDropped(count, reason, key)
        }
        return null
      }
    }
  }

  /**
   * classIds 2, 3, 5, 6, 7 and 8 each select a helper that expects its own type for second. Every
   * other id, 0 and 4 included, falls through to the AudioAttributes helper.
   */
  override fun invoke(o: Any?) {
    when (classId) {
      2 -> {
        AnalyticsCollector.`$r8$lambda$E4ZysA1uCNM5j5Gh7fr30SQHoHE`(
          first as AnalyticsListener.EventTime,
          second as TracksInfo,
          o as AnalyticsListener
        )
      }
      3 -> {
        AnalyticsCollector.`$r8$lambda$CK_q__Swfsyjomo6N0blk3_vaFI`(
          first as AnalyticsListener.EventTime,
          second as VideoSize,
          o as AnalyticsListener
        )
      }
      5 -> {
        AnalyticsCollector.`$r8$lambda$LTAoIHpp0njdERq0Gu8FocMwG2I`(
          first as AnalyticsListener.EventTime,
          second as Metadata,
          o as AnalyticsListener
        )
      }
      6 -> {
        AnalyticsCollector.`$r8$lambda$xSqxb8qOnSED72V8JG36EaYImdc`(
          first as AnalyticsListener.EventTime,
          second as Player.Commands,
          o as AnalyticsListener
        )
      }
      7 -> {
        AnalyticsCollector.`$r8$lambda$yH3Ap4pTbzaImdo2ZU6rkUKotyo`(
          first as AnalyticsListener.EventTime,
          second as PlaybackParameters,
          o as AnalyticsListener
        )
      }
      8 -> {
        AnalyticsCollector.`$r8$lambda$0N_rq_byxgoBTTVwW_jEwlLheZQ`(
          first as AnalyticsListener.EventTime,
          second as PlaybackException,
          o as AnalyticsListener
        )
      }
      else -> {
        AnalyticsCollector.`$r8$lambda$BoQ5ejYbDgoRYzi9mYPQQLc1n1o`(
          first as AnalyticsListener.EventTime,
          second as AudioAttributes,
          o as AnalyticsListener
        )
      }
    }
  }

  /**
   * Ignores classId. first must be the AnalyticsCollector and second the Player, and the FlagSet
   * is passed through unchanged.
   */
  override fun invoke(o: Any?, set: FlagSet) {
    AnalyticsCollector.`$r8$lambda$999RVb5LQSZAiUimn8XA95FlVgQ`(
      first as AnalyticsCollector,
      second as Player,
      o as AnalyticsListener,
      set
    )
  }

  /**
   * The result holds at most loadBatchSize events per load call. Events for the context's own
   * priority come first, and events from the other priorities fill whatever room is left.
   */
  override fun apply(o: Any?): Any {
    val database = o as SQLiteDatabase
    val store = first as SQLiteEventStore
    val config: AutoValue_EventStoreConfig = store.config
    val loadBatchSize = config.loadBatchSize
    val context = second as AutoValue_TransportContext
    val list = store.loadEvents(database, context, loadBatchSize)
    // Fills the remaining batch with events of the other priorities.
    for (priority in Priority.values()) {
      if (priority != context.priority) {
        val size = list.size
        // With a batch size of 200 and 150 events already loaded, remaining is 50, so the next
        // priority loads up to 50. If it returns 50, remaining becomes 0 and the loop stops.
        val remaining = config.loadBatchSize - size
        if (remaining <= 0) {
          break
        }
        // Builds a copy of the context that differs only in priority. The backend name carries
        // over, the builder's logger field receives the priority, and instanceRegistry receives
        // the original extras.
        val contextBuilder: Koin = AutoValue_TransportContext.builder()
        contextBuilder.setBackendName(context.backendName)
        if (priority == null) {
          throw NullPointerException("Null priority")
        }
        contextBuilder.logger = priority
        contextBuilder.instanceRegistry = context.extras
        list.addAll(store.loadEvents(database, contextBuilder.build(), remaining))
      }
    }
    val map = HashMap<Long, MutableSet<SQLiteEventStore.Metadata>>()
    // Lists the loaded ids in order with commas between them. For ids 4 and 9 the selection
    // becomes "event_id IN (4,9)".
    val builder = StringBuilder("event_id IN (")
    for (i in 0 until list.size) {
      builder.append((list[i] as AutoValue_PersistedEvent).id)
      if (i < list.size - 1) {
        builder.append(',')
      }
    }
    val selection = builder.append(')')
    val cursor: Cursor = database.query(
      "event_metadata",
      arrayOf("event_id", "name", "value"),
      selection.toString(),
      null,
      null,
      null,
      null
    )
    // The finally block closes the cursor even when reading a row throws.
    try {
      while (cursor.moveToNext()) {
        val eventId = cursor.getLong(0)
        // Groups metadata rows by event id, creating each event's set the first time one of its
        // rows appears.
        var set = map[eventId]
        if (set == null) {
          set = HashSet()
          map[eventId] = set
        }
        set.add(SQLiteEventStore.Metadata(cursor.getString(1), cursor.getString(2)))
      }
    } finally {
      cursor.close()
    }
    // Attaches the stored metadata to the loaded events.
    val iterator = list.listIterator()
    // Events with no metadata rows are left as they are. The others are replaced in place, so the
    // list keeps its load order.
    while (iterator.hasNext()) {
      val event = iterator.next() as AutoValue_PersistedEvent
      if (!map.containsKey(event.id)) {
        continue
      }
      val eventBuilder: ResolutionContext = event.event.toBuilder()
      val id = event.id
      for (metadata in map[id]!!) {
        eventBuilder.addMetadata(metadata.key, metadata.value)
      }
      val internal: AutoValue_EventInternal = eventBuilder.build()
      // The rebuilt event keeps the same id and transport context, and only its inner event gains
      // the metadata.
      iterator.set(AutoValue_PersistedEvent(id, event.transportContext, internal))
    }
    return list
  }

  override fun onCheckedChanged(chipGroup: ChipGroup, i: Int) {
    // first holds the currently selected chip id and is shared across calls, so it must start as a
    // valid id.
    val selected = first as Ref.IntRef
    // Keeps a font chip checked at all times.
    if (i == -1) {
      chipGroup.check(selected.element)
    } else if (i != selected.element) {
      selected.element = i
      val callback = (second as ReflowableEbookSettingsMenu).callback
      // The chip id is used directly as an index into Font.values(), so chip ids must follow the
      // font order. For example, id 1 selects the second font.
      callback?.onEbookSettingsChanged(ReaderSettings(Font.values()[i]))
    }
  }

  /**
   * classId 0 pads first at the top and second at the bottom. Any other id delegates to the in-app
   * message wrapper's handler.
   */
  override fun onApplyWindowInsets(view: View, windowInsetsCompat: WindowInsetsCompat): WindowInsetsCompat {
    when (classId) {
      0 -> {
        // Reads the combined insets for the type mask passed to getInsets.
        val insets: Insets = windowInsetsCompat.mImpl.getInsets(647)
        val top = insets.top
        val topView = first as View
        // Only the top padding is replaced and the other sides are kept, so repeated inset passes
        // set the padding again rather than adding to it.
        topView.setPadding(topView.paddingLeft, top, topView.paddingRight, topView.paddingBottom)
        val bottomView = second as View
        bottomView.setPadding(bottomView.paddingLeft, bottomView.paddingTop, bottomView.paddingRight, insets.bottom)
        // Returning CONSUMED means the insets reported onward from this view are already used up.
        return WindowInsetsCompat.CONSUMED
      }
      else -> {
        return DefaultInAppMessageViewWrapper.`$r8$lambda$hRMHttzJr1WrDvDVAQg3QcH7gQA`(
          first as View,
          second as DefaultInAppMessageViewWrapper,
          view,
          windowInsetsCompat
        )
      }
    }
  }
}
