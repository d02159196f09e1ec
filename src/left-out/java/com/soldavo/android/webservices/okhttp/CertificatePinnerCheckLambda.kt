/*
 * Runs one of several unrelated deferred actions, picked by classId, with owner, peerCertificates
 * and hostname cast to whatever types that action needs. Case 0 cleans a peer certificate list
 * through the CertificatePinner's cleaner. The other cases work on Compose composer state, view
 * listeners, bring-into-view requests, lazy list and pager content, relocation rectangles and a
 * context-menu coroutine. A classId outside 0 to 7 reaches the tail, which cleans a Handshake's
 * certificates for an Address host. Callers must pass objects whose runtime types match the chosen
 * case, or a ClassCastException is thrown.
 */
package com.soldavo.android.webservices.okhttp

import androidx.appcompat.view.menu.`StandardMenuPopup$2`
import androidx.compose.foundation.`BackgroundNode$getOutline$1`
import androidx.compose.foundation.lazy.layout.LazyLayoutNearestRangeState
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.DerivedSnapshotState
import androidx.compose.runtime.MovableContentStateReference
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SlotReader
import androidx.compose.ui.node.NodeCoordinator
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.`ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import kotlin.coroutines.resume
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.ContentInViewNode
import androidx.compose.foundation.gestures.UpdatableAnimationState
import androidx.compose.foundation.internal.throwIllegalStateException
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerLayoutIntervalContent
import androidx.compose.foundation.relocation.BringIntoViewResponderNode
import androidx.compose.foundation.text.`ContextMenu_androidKt$ContextMenuArea$2$1$1`
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.changelist.ChangeList
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import okhttp3.internal.http.StatusLine

/**
 * The three value slots are untyped so that every case can share one constructor; each branch
 * reinterprets them by casting.
 */
class CertificatePinnerCheckLambda(
  val owner: Any?,
  val peerCertificates: Any?,
  val hostname: Any?,
  val classId: Int
) : Function0<Any?> {

  /**
   * Maps the composer, change list and reader onto owner, peerCertificates and hostname and
   * selects case 1; the reference argument is not stored.
   */
  constructor(
    composer: ComposerImpl,
    changeList: ChangeList,
    reader: SlotReader,
    reference: MovableContentStateReference
  ) : this(composer, changeList, reader, 1)

  override fun invoke(): Any? {
    when (classId) {
      0 -> {
        val certificateChainCleaner = (owner as CertificatePinner).certificateChainCleaner

        val peerCertificates = peerCertificates as List<Certificate>

        // With no cleaner the incoming list is passed on as it is.
        val cleanedPeerCertificates =
          if (certificateChainCleaner != null) {
            certificateChainCleaner.clean(hostname as String, peerCertificates)
          } else {
            peerCertificates
          }

        // The map builds a new list; any entry that is not an X509Certificate raises
        // ClassCastException here.
        return (cleanedPeerCertificates as Iterable<Certificate>).map { it as X509Certificate }
      }

      1 -> {
        val owner = owner as ComposerImpl
        val changeListWriter = owner.changeListWriter
        val block = peerCertificates as ChangeList
        val reader = hostname as SlotReader

        // The change list, reader, overrides, provider updates and implicit-root flag are each
        // saved before being replaced, and the nested finally blocks put them back in reverse
        // order even when an exception escapes.
        val previousChangeList = changeListWriter.changeList
        try {
          changeListWriter.changeList = block
          val previousReader = owner.reader
          val previousNodeCountOverrides = owner.nodeCountOverrides
          val previousProviderUpdates = owner.providerUpdates
          // Clearing these means the temporary reader starts with no overrides or provider
          // updates; the saved values come back in the finally block below.
          owner.nodeCountOverrides = null
          owner.providerUpdates = null
          try {
            owner.reader = reader
            val implicitRootStart = changeListWriter.implicitRootStart
            try {
              changeListWriter.implicitRootStart = false
              // Always fails; the finally blocks restore the previous state.
              throw NullPointerException()
            } finally {
              changeListWriter.implicitRootStart = implicitRootStart
            }
          } finally {
            owner.reader = previousReader
            owner.nodeCountOverrides = previousNodeCountOverrides
            owner.providerUpdates = previousProviderUpdates
          }
        } finally {
          changeListWriter.changeList = previousChangeList
        }
      }

      2 -> {
        owner as AbstractComposeView

        owner.removeOnAttachStateChangeListener(
          peerCertificates as `StandardMenuPopup$2`
        )

        val listener =
          hostname as `ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0`
        // The listener is removed from the view's pooling-container holder as well as from its
        // attach-state listeners, so neither route still refers to it.
        Headers.Companion.getPoolingContainerListenerHolder(owner).listeners.remove(listener)

        return Unit
      }

      3 -> {
        owner as ContentInViewNode

        val bringIntoViewRequests = owner.bringIntoViewRequests

        // Resumes the newest requests whose bounds are missing or already fully visible.
        while (true) {
          // The vector is read again on every pass because removeAt below shrinks it.
          val entries = bringIntoViewRequests.entries as MutableVector<*>
          val size = entries.size
          if (size == 0) {
            break
          }
          if (size == 0) {
            throw NoSuchElementException("MutableVector is empty.")
          }
          // The newest request is the last element; if currentBounds returns null, the request is
          // treated as satisfied and resumed.
          val rect =
            (entries.content[size - 1] as ContentInViewNode.Request).currentBounds.invoke() as Rect?
          if (rect != null && !owner.isMaxVisible(rect, owner.viewportSize)) {
            break
          }
          val remaining = bringIntoViewRequests.entries as MutableVector<*>
          (remaining.removeAt(remaining.size - 1) as ContentInViewNode.Request).continuation
            .resume(Unit)
        }

        // Focus tracking ends once the focused child's bounds fit fully in the viewport.
        if (owner.trackingFocusedChild) {
          val focusedChildBounds = owner.getFocusedChildBounds()
          if (focusedChildBounds != null && owner.isMaxVisible(focusedChildBounds, owner.viewportSize)) {
            owner.trackingFocusedChild = false
          }
        }

        // The delta computed with the given spec becomes the animation state's new value.
        val scrollDelta = owner.calculateScrollDelta(hostname as BringIntoViewSpec)
        (peerCertificates as UpdatableAnimationState).value = scrollDelta

        return Unit
      }

      4 -> {
        val intervalContent = (owner as DerivedSnapshotState<*>).value as LazyListIntervalContent

        val state = peerCertificates as LazyListState
        // The nearest range comes from the scroll position's inner state and, together with the
        // interval content, builds the key-index map for the provider.
        val nearestRange =
          (state.scrollPosition.`this$0` as LazyLayoutNearestRangeState).value as IntRange
        val keyIndexMap = StatusLine(nearestRange, intervalContent)

        return LazyListItemProviderImpl(
          state,
          intervalContent,
          hostname as LazyItemScopeImpl,
          keyIndexMap
        )
      }

      5 -> {
        // pageCount is called once here, so the content keeps the count from construction time.
        return PagerLayoutIntervalContent(
          pageContent = (owner as MutableState<*>).value as Function4<Any?, Any?, Any?, Any?, Unit>,
          key = (peerCertificates as MutableState<*>).value as Function1<Int, Any>?,

          pageCount = (hostname as () -> Int).invoke()
        )
      }

      6 -> {
        val start = peerCertificates as NodeCoordinator
        val boundsProvider = hostname as `BackgroundNode$getOutline$1`
        owner as BringIntoViewResponderNode

        // A null local rect makes the whole case return null.
        val rect = owner.localRect(start, boundsProvider)
        if (rect != null) {
          with(owner.responder) {
            // A zero viewport means the parents have not been placed yet, so no offset can be
            // computed.
            if (viewportSize == IntSize.Zero) {
              throwIllegalStateException("Expected BringIntoViewRequester to not be used before parents are placed.")
            }

            // The rect moves by the negative offset; a rect with top 100 and an offset of (0, 40)
            // ends with top 60.
            val relocationOffset = this.relocationOffset(rect, viewportSize)
            return rect.translate(-relocationOffset)
          }
        } else {
          return null
        }
      }

      7 -> {
        // UNDISPATCHED starts the menu block on the calling thread, and it runs there until its
        // first suspension.
        val manager = hostname as TextFieldSelectionManager
        val state = peerCertificates as MutableState<*>
        (owner as CoroutineScope).launch(
          start = CoroutineStart.UNDISPATCHED,
          block = `ContextMenu_androidKt$ContextMenuArea$2$1$1`(state, manager, null)
            as suspend CoroutineScope.() -> Unit
        )

        return Unit
      }
    }

    // Unlike case 0, a missing cleaner throws here instead of returning the certificates
    // unchanged.
    val certificateChainCleaner = (owner as CertificatePinner).certificateChainCleaner!!
    val certificates = (peerCertificates as Handshake).peerCertificates()
    return certificateChainCleaner.clean((hostname as Address).url.host, certificates)
  }
}
