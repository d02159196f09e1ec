/*
 * Holds a map of named values (Parameters) that compares, hashes and prints by that map alone,
 * plus a Builder class that plays many unrelated roles at once. The Builder constructor that is
 * called sets classId and stores one object in the untyped entries slot: a map copy, an
 * OkHttpClient, a long list, a thread pool, a terms-of-use repository, or any object passed
 * directly. Each Builder method casts entries to the one type it needs, so a method only works on
 * an instance built with a matching object; otherwise the cast throws. Callers must therefore pick
 * the constructor first and then call only the methods for that role.
 */
package com.soldavo.android.image.coil.request

import android.content.Context
import android.os.Parcel
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.textview.MaterialTextView
import com.google.firebase.messaging.FirebaseMessaging
import com.soldavo.android.R
import com.soldavo.android.bean.BaseContent
import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.TermsOfUseActivationStatusResultType
import com.soldavo.android.bean.TermsOfUseStatus
import com.soldavo.android.bean.WebContent
import com.soldavo.android.ui.activity.delegate.BingePassTitleDetailsUiDelegate
import com.soldavo.android.util.setAccessibilityHeadingRole
import com.soldavo.android.util.setAccessibilityRoleButton
import com.soldavo.android.util.setAccessibilityRoleLink
import com.soldavo.android.feature.termsofuse.ReactivateAccountUseCase
import com.soldavo.android.view.ThumbnailImageView
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import androidx.collection.MutableLongList
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import kotlinx.coroutines.tasks.await
import com.soldavo.android.braze.contentcards.SharedThreeArgumentClickListener
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.soldavo.android.feature.termsofuse.PreviouslyDeclinedTermsAction
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.service.PlatformServices
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.util.ShowFullTextClickListener
import com.soldavo.android.ui.util.TitleDetailsUtils
import com.soldavo.android.ui.util.generateDayNightPalette
import com.soldavo.android.ui8.widget.ObservableImageView
import com.soldavo.android.util.UIBuilder
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.ui.fragment.FragmentFactory
import com.launchdarkly.logging.LogValues
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Cache
import okhttp3.Headers
import okhttp3.OkHttpClient
import java.util.concurrent.ThreadFactory
import com.soldavo.android.util.io.SharedCallbackListener

/**
 * A value type: two instances with equal maps are equal and interchangeable as hash keys, whatever
 * map implementation backs them.
 */
class Parameters(
    @JvmField val entries: Map<String, Any?>
) {

    /**
     * Uses only entries, matching equals, so equal instances always share a hash code.
     */
    override fun hashCode(): Int {
        return entries.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Map equality ignores insertion order, so {a=1, b=2} equals {b=2, a=1}.
        return other is Parameters && entries == other.entries
    }

    /**
     * Uses the map's own formatting, for example Parameters(entries={a=1}).
     */
    override fun toString(): String {
        return "Parameters(entries=$entries)"
    }

    class Builder : Factory<Any?>, PlatformServices,
        ObjectAdapter.Presenter, LogValues.StringProvider, OnCompleteListener<Any?> {

        // Selects which of the merged roles this instance plays.
        @JvmField
        val classId: Int

        /**
         * Untyped slot whose meaning depends on the constructor; methods read it back with an
         * unchecked cast.
         */
        @JvmField
        var entries: Any? = null

        /**
         * The general constructor and the only one that can supply a Parcel, ByteArray, UI
         * delegate, continuation or exception for the methods that cast entries to those types.
         */
        constructor(classId: Int, entries: Any?) {
            this.classId = classId
            this.entries = entries
        }

        /**
         * Leaves entries null, so getInstance() returns null and get() returns an empty string.
         */
        constructor(classId: Int, flag: Boolean) {
            this.classId = classId
        }

        /**
         * handle() casts entries back to this repository.
         */
        constructor(termsOfUseRepository: TermsOfUseRepository) {
            classId = 21
            entries = termsOfUseRepository
        }

        /**
         * Builds a client whose HTTP response cache lives in directory and is capped at maxSize
         * bytes; read the client back through getInstance().
         */
        constructor(directory: File, maxSize: Long) {
            classId = 2
            val builder = OkHttpClient.Builder()
            builder.cache(Cache(directory, maxSize))
            val client = builder.build()
            entries = client
        }

        constructor(parameters: Parameters) {
            classId = 0
            // toMutableMap creates a new map, so later changes to it never reach the source
            // Parameters; the values themselves are shared, not copied.
            entries = parameters.entries.toMutableMap()
        }

        /**
         * A non-null array fills a list sized exactly to it, e.g. [3, 5] gives [3, 5] with
         * capacity 2; null gives an empty list with initial capacity 16.
         */
        constructor(values: LongArray?) {
            classId = 8
            val list: MutableLongList
            if (values != null) {
                val copy = values.copyOf()
                list = MutableLongList(copy.size)
                list += copy
            } else {
                list = MutableLongList(16)
            }
            entries = list
        }

        constructor(threadFactory: ThreadFactory) {
            classId = 29
            // No core threads, no thread limit, and a SynchronousQueue that holds no tasks, so
            // each submission either reuses an idle thread or starts a new one; idle threads end
            // after 60 seconds.
            entries = ThreadPoolExecutor(
                0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue<Runnable>(), threadFactory
            )
        }

        /**
         * Requires entries to be a Parcel; writes at the parcel's current position.
         */
        fun encode(value: Byte) {
            (entries as Parcel).writeByte(value)
        }

        fun encode(value: Float) {
            (entries as Parcel).writeFloat(value)
        }

        /**
         * Writes a type byte and then the float value only when the unit is specified. A reader
         * must read the byte first to know whether a float follows: 14.sp gives byte 1 then 14.0f,
         * Unspecified gives the single byte 0.
         */
        fun encode(textUnit: TextUnit) {
            // 0 = unspecified, 1 = sp, 2 = em
            val type = textUnit.type
            val typeCode = when (type) {
                TextUnitType.Unspecified -> 0
                TextUnitType.Sp -> 1
                TextUnitType.Em -> 2
                else -> 0
            }
            encode(typeCode.toByte())
            if (textUnit.type != TextUnitType.Unspecified) {
                encode(textUnit.value)
            }
        }

        /**
         * Returns the raw slot, such as the OkHttpClient or the thread pool built above.
         */
        fun getInstance(): Any? {
            return entries
        }

        /**
         * Decodes entries as UTF-8 bytes; a null array yields an empty string.
         */
        override fun get(): String {
            val bytes = entries as ByteArray?
            return if (bytes == null) "" else String(bytes, Charset.forName("UTF-8"))
        }

        override fun getItemSpanSize(): Int {
            return 1
        }

        /**
         * Suspends until the messaging token task finishes; any Throwable raised while fetching or
         * awaiting yields an empty string instead of propagating.
         */
        override suspend fun getPushNotificationToken(): String {
            return try {
                val token = FirebaseMessaging.getInstance().token
                token.await()
            } catch (e: Throwable) {
                ""
            }
        }

        /**
         * Calls the repository only when a non-null result is LOCKED with DECLINED; every other
         * input, null included, returns AccountReactivated straight away. Otherwise the
         * reactivation use case runs, and AccountReactivated is returned only when it yields
         * Success.
         */
        suspend fun handle(success: TermsOfUseActivationStatusResult.Success?, content: WebContent): Any {
            if (success == null || success.termsOfUseStatus != TermsOfUseStatus.LOCKED ||
                success.result != TermsOfUseActivationStatusResultType.DECLINED
            ) {
                return PreviouslyDeclinedTermsAction.AccountReactivated()
            }
            return try {
                val service = ReactivateAccountUseCase(entries as TermsOfUseRepository, content)
                val result = service.invoke()
                if (result !is TermsOfUseActivationStatusResult.Success) {
                    // Sends a non-Success result into the catch below, so both a failed result and
                    // a thrown error end as Error.
                    throw Exception()
                }
                PreviouslyDeclinedTermsAction.AccountReactivated()
            } catch (e: Throwable) {
                PreviouslyDeclinedTermsAction.Error()
            }
        }

        /**
         * Refreshes the parts that change after the header is created: availability label,
         * favorite state, action button, and renewal progress or lending message. entries must be
         * the delegate.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, position: Int, count: Int) {
            val contentHolder = holder as BingePassTitleDetailsUiDelegate.ContentViewHolder
            val delegate = entries as BingePassTitleDetailsUiDelegate
            val builder = delegate.uiBuilder
            val licenseType = delegate.title.licenseType
            val lendingStatus = delegate.title.lendingStatus
            builder.updateTitleDetailsAvailabilityLabel(
                contentHolder.availabilityLabel, licenseType, lendingStatus, null, !delegate.estEnabled
            )
            // Signed-out users have their favorite button hidden in onCreateViewHolder, so its
            // state is not updated here.
            if (!delegate.unauthenticated) {
                contentHolder.favoriteButton?.setFavorited(delegate.title.isFavorite)
            }
            val actionButton = contentHolder.actionButton
            if (actionButton != null) {
                delegate.updateActionButton(actionButton)
            }
            // While renewing, the percentage replaces the lending message; otherwise the lending
            // message is shown with the delegate's lending callback.
            if (delegate.renewing) {
                TitleDetailsUtils.updateRenewProgressForTitleDetails(delegate.renewingPercentage, contentHolder.itemView)
            } else {
                TitleDetailsUtils.updateBingePassLendingMessage(
                    delegate.title, delegate.unauthenticated, contentHolder.itemView, delegate::onLendingAction
                )
            }
        }

        /**
         * Turns a finished Task into a coroutine outcome, with entries as the waiting
         * continuation. An exception wins over everything, a cancelled task without one cancels
         * the continuation, and otherwise the task result resumes it.
         */
        override fun onComplete(task: Task<Any?>) {
            val exception = task.exception
            val continuation = entries as CancellableContinuation<Any?>
            if (exception == null) {
                if (task.isCanceled) {
                    continuation.cancel(null)
                } else {
                    continuation.resumeWith(Result.success(task.result))
                }
            } else {
                continuation.resumeWith(Result.failure(exception))
            }
        }

        /**
         * Inflates the header once and sets up its static content and listeners; onBindViewHolder
         * later refreshes only the changing parts. entries must be the delegate.
         */
        override fun onCreateViewHolder(
            context: Context,
            layoutInflater: LayoutInflater,
            parent: ViewGroup
        ): RecyclerView.ViewHolder {
            // attachToRoot is false because RecyclerView attaches item views itself.
            val view = layoutInflater.inflate(R.layout.binge_pass_title_details_header, parent, false)
            val holder = BingePassTitleDetailsUiDelegate.ContentViewHolder(view)
            val headerContainer = holder.itemView.findViewById<View>(R.id.header_container)
            val coverArt = holder.itemView.findViewById<ThumbnailImageView>(R.id.cover_art)
            val delegate = entries as BingePassTitleDetailsUiDelegate
            coverArt.setSashVisible(delegate.title.isDemo)
            // Once the cover bitmap loads, a palette is generated from it and the header
            // background is set from the result, so the header colour follows the artwork.
            coverArt.setOnBitmapDrawableLoadedListener(ObservableImageView.OnBitmapDrawableLoadedListener { bitmap -> bitmap.generateDayNightPalette { headerContainer.background = it } })
            val loader = Framework.imageLoader
            loader.with(context)
            val configuration = delegate.deviceConfiguration
            val artKey = delegate.title.artKey
            // Path is the host, "/", artKey, then a suffix chosen by memory class: key abc on a
            // low-memory device gives ".../abc_low_720.jpeg", otherwise ".../abc_720.jpeg". A
            // failed load shows the banner drawable.
            loader.load(
                DeviceConfiguration.coverHost("https://images.example") + "/" + artKey +
                    (if (configuration.lowMemory) "_low_720.jpeg" else "_720.jpeg")
            ).error(R.drawable.ic_banner).into(coverArt)
            UIBuilder.addOverlay(delegate.title.overlay, headerContainer)
            val titleLabel = holder.titleLabel
            if (titleLabel != null) {
                titleLabel.text = delegate.title.title
            }
            if (titleLabel != null) {
                titleLabel.setAccessibilityHeadingRole()
            }
            val favoriteButton = holder.favoriteButton
            if (favoriteButton != null) {
                // Signed-out users get neither favorite nor share; signed-in users get both wired
                // to the delegate.
                if (delegate.unauthenticated) {
                    favoriteButton.visibility = View.GONE
                } else {
                    favoriteButton.initialize(SharedCallbackListener(7, delegate), delegate.title.isFavorite)
                }
            }
            val share = holder.itemView.findViewById<View>(R.id.share)
            share.setAccessibilityRoleButton(null)
            if (delegate.unauthenticated) {
                share.visibility = View.GONE
            } else {
                share.setOnClickListener { delegate.share() }
            }
            // Same branch as in onBindViewHolder, so the first render matches later binds.
            if (delegate.renewing) {
                TitleDetailsUtils.updateRenewProgressForTitleDetails(delegate.renewingPercentage, holder.itemView)
            } else {
                TitleDetailsUtils.updateBingePassLendingMessage(
                    delegate.title, delegate.unauthenticated, holder.itemView, delegate::onLendingAction
                )
            }

            val title = delegate.title
            val itemView = holder.itemView
            // Each optional section has its own try block, so a failure in one, such as a view id
            // missing from the layout, leaves the later sections still set up.
            try {
                val marketingText = title.marketingText
                // Null or empty marketing text hides both the text and its divider.
                if (marketingText != null && marketingText.length != 0) {
                    itemView.findViewById<MaterialTextView>(R.id.marketing_text).text = title.marketingText
                    itemView.findViewById<MaterialTextView>(R.id.marketing_text).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.divider_3_1).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<MaterialTextView>(R.id.marketing_text).visibility = View.GONE
                    itemView.findViewById<View>(R.id.divider_3_1).visibility = View.GONE
                }
            } catch (e: Throwable) {
            }

            // Bundle titles hide only the catalog link. Other titles hide the download policy and
            // divider_3, and keep the catalog link only when a usable catalog URL exists.
            if (delegate.title.isBingePassBundle) {
                holder.itemView.findViewById<View>(R.id.binge_pass_catalog_link).visibility = View.GONE
            } else {
                holder.itemView.findViewById<View>(R.id.binge_pass_download_policy).visibility = View.GONE
                holder.itemView.findViewById<View>(R.id.divider_3).visibility = View.GONE
                val bundleTitle = delegate.title
                val bundleView = holder.itemView
                val onTitlesIncluded = delegate.controller::onTitlesIncluded
                try {
                    bundleView.findViewById<View>(R.id.binge_pass_catalog_link).setAccessibilityRoleLink()
                    val externalCatalogUrl = bundleTitle.externalCatalogUrl
                    // Blank URLs and the literal text "null" in any case, such as "NULL", count as
                    // missing, which also hides divider_4.
                    if (externalCatalogUrl != null && !externalCatalogUrl.isBlank() &&
                        !externalCatalogUrl.equals("null", ignoreCase = true)
                    ) {
                        bundleView.findViewById<View>(R.id.binge_pass_catalog_link).setOnClickListener(
                            SharedThreeArgumentClickListener(bundleView, bundleTitle, onTitlesIncluded, 11)
                        )
                    } else {
                        bundleView.findViewById<View>(R.id.divider_4).visibility = View.GONE
                        bundleView.findViewById<View>(R.id.binge_pass_catalog_link).visibility = View.GONE
                    }
                } catch (e: Throwable) {
                }
            }

            val fragmentHost = delegate.fragment.fragmentHost
            val headerView = holder.itemView
            val onWhatsBingePassSelected = delegate.controller::onWhatsBingePassSelected
            try {
                val whatsABingePass = headerView.findViewById<View>(R.id.whats_a_binge_pass)
                // A tap first pushes the help page fragment for this pass type and then notifies
                // the controller.
                whatsABingePass.setOnClickListener(
                    View.OnClickListener {
                        fragmentHost.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.BINGE_PASS))
                        onWhatsBingePassSelected()
                    }
                )
                whatsABingePass.setAccessibilityRoleButton(null)
            } catch (e: Throwable) {
            }

            val content: BaseContent = delegate.title
            val synopsisContainer = holder.itemView
            try {
                val synopsisView = synopsisContainer.findViewById<TextView>(R.id.synopsis)
                val moreSynopsis = synopsisContainer.findViewById<View>(R.id.more_synopsis)
                moreSynopsis.setAccessibilityRoleButton(null)
                val synopsis: String = content.synopsis
                // divider_3 is hidden here too, so for non-bundle titles it is hidden whatever the
                // synopsis.
                if (synopsis.isBlank()) {
                    synopsisContainer.findViewById<View>(R.id.divider_3).visibility = View.GONE
                    synopsisView.visibility = View.GONE
                    moreSynopsis.visibility = View.GONE
                } else {
                    synopsisView.text = content.synopsis
                    // The more link expands the synopsis view to its full text.
                    moreSynopsis.setOnClickListener(ShowFullTextClickListener(moreSynopsis, synopsisView))
                }
            } catch (e: Throwable) {
            }

            val actionButton = holder.actionButton
            if (actionButton != null) {
                actionButton.setAccessibilityRoleButton(null)
            }
            return holder
        }

        /**
         * Selecting an item does nothing.
         */
        override fun onItemSelected(item: Any) {
        }

        /**
         * Only classId 25 is special: entries must then be an Exception, and its full stack trace
         * is returned as text. Every other role uses the default object string.
         */
        override fun toString(): String {
            return when (classId) {
                25 -> {
                    // Holds an exception; report its stack trace.
                    val writer = StringWriter()
                    val printWriter = PrintWriter(writer)
                    (entries as Exception).printStackTrace(printWriter)
                    writer.toString()
                }
                else -> super.toString()
            }
        }

    }

    /**
     * A shared empty instance; by map equality it equals any Parameters built from an empty map.
     */
    companion object {
        @JvmField
        val EMPTY = Parameters(emptyMap())
    }
}
