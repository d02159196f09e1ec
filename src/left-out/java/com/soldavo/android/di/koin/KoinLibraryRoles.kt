/*
 * Packs many unrelated roles into one object: each constructor sets classId and fills the untyped
 * slots scopeRegistry, instanceRegistry and logger with one role's collaborators, and methods cast
 * those slots back to the types that role expects. The roles include a dependency container,
 * draw-parameter accessors, pointer dispatch to a view, image sniffing and decoding, pooling,
 * transcoding, layout measuring, a transport-context builder, dependency factories, element search
 * and executor-backed event callbacks. Only decodeBitmap, getImageType and get branch on classId.
 * Most other methods fail at a slot cast if another constructor built the object.
 */
package com.soldavo.android.di.koin

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.ParcelFileDescriptor
import android.util.Log
import com.soldavo.android.ui.widget.tooltip.TooltipPopup
import androidx.compose.ui.node.DepthSortedSet
import androidx.constraintlayout.widget.ConstraintLayout.Measurer
import com.soldavo.android.ui.leanback.graphics.BoundsRule
import androidx.media3.common.`SimpleBasePlayer$$ExternalSyntheticLambda37`
import androidx.media3.common.util.`Util$$ExternalSyntheticLambda5`
import androidx.transition.`Transition$1`
import coil.util.ImageLoaderOptions
import coil.util._Requests
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.data.InputStreamRewinder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.soldavo.android.ui.material.datepicker.CalendarStyle
import com.launchdarkly.sdk.android.`StreamingDataSource$1`
import java.io.IOException
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import androidx.compose.ui.`ZIndexNode$measure$1`
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInteropFilter
import androidx.compose.ui.input.pointer.`PointerInteropFilter$pointerInputFilter$1$onCancel$1`
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.constraintlayout.core.widgets.ConstraintWidget
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure
import androidx.core.util.Pools
import coil.decode.ExifInterfaceInputStream
import com.soldavo.android.image.coil.memory.RealWeakMemoryCache
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.bumptech.glide.load.resource.transcode.UnitTranscoder
import com.bumptech.glide.util.ByteBufferUtil
import com.bumptech.glide.util.Executors
import com.bumptech.glide.util.MarkEnforcingInputStream
import com.soldavo.android.image.glide.pool.FactoryPools
import com.bumptech.glide.util.pool.StateVerifier
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.AutoValue_TransportContext
import com.google.android.datatransport.runtime.TransportRuntime
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.google.android.datatransport.runtime.scheduling.Scheduler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AutoValue_SchedulerConfig
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.launchdarkly.eventsource.`AsyncEventHandler$$ExternalSyntheticLambda0`
import com.launchdarkly.eventsource.EventHandler
import com.launchdarkly.eventsource.MessageEvent
import com.launchdarkly.logging.LDLogger
import javax.inject.Provider
import kotlin.LazyThreadSafetyMode
import kotlin.collections.ArrayDeque
import kotlin.collections.ArraysKt
import kotlin.collections.CollectionsKt__CollectionsKt
import kotlin.collections.ReversedListReadOnly
import kotlin.collections.SetsKt
import kotlin.time.Duration
import kotlin.time.DurationKt
import kotlin.time.DurationUnit
import kotlin.time.MonotonicTimeSource
import kotlin.time.TimeSource
import okhttp3.`Handshake$peerCertificates$2`
import com.google.android.datatransport.runtime.time.UptimeClock
import com.google.android.datatransport.runtime.time.WallTimeClock
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.select.Evaluator
import org.jsoup.select.NodeFilter
import org.koin.core.error.InstanceCreationException
import org.koin.core.instance.InstanceFactory
import com.soldavo.android.di.koin.instance.ResolutionContext
import org.koin.core.instance.SingleInstanceFactory
import com.soldavo.android.di.koin.logger.EmptyLogger
import org.koin.core.logger.Level
import com.soldavo.android.di.koin.logger.Logger
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.registry.ScopeRegistry
import org.koin.core.scope.Scope

// Members moved verbatim out of Koin (src/pending/java/com/soldavo/android/di/koin/Koin.kt). They are
// library internals the shrinker merged into that class: koin's Koin/InstanceRegistry (container
// constructors, createEagerInstances, createScope, getScopeOrNull, loadModules), compose-ui's
// CanvasDrawScope.DrawParams (classId 1) and PointerInteropFilter (classId 2), a compose DepthSortedSet
// holder (classId 3), constraintlayout's BasicMeasure measurer (classId 6), coil's ImageLoader.Builder
// (classId 7), glide's ImageReader (classIds 8-10), FactoryPools.FactoryPool (classId 12) and
// DrawableBytesTranscoder, datatransport's TransportContext builder and dagger factories (classId 14 and
// the job-scheduler factory), jsoup's Collector (classId 28), launchdarkly's AsyncEventHandler, and the
// product's KMM library WebServiceImpl (classId 25, built from the CalendarStyle() platform glue;
// com/soldavo/kmm/library/webservice/WebServiceImpl.java is the standalone copy in use). No classId the
// app constructs reaches them. With them the class also implemented glide's ResourceTranscoder and
// Pools.Pool, datatransport's dagger Factory and launchdarkly's EventHandler.

class KoinLibraryRoles {

    /**
     * Records which constructor ran. It is read only by decodeBitmap, getImageType and get. Every
     * other method trusts the caller to pick a method that matches the constructor.
     */
    private var classId: Int = 0
    /**
     * The three slots below change meaning with classId. For example, this one holds the Koin for
     * id 29, a ScopeRegistry for the container built by the Int constructor, LayoutCoordinates for
     * pointer dispatch, and the search root during find.
     */
    private var scopeRegistry: Any? = null
    private var instanceRegistry: Any? = null
    private var logger: Any? = null

    /**
     * Registry role. instanceRegistry becomes the mapping-to-factory index and logger becomes the
     * eager-factory map. loadModules reads this same layout through the Koin object it holds.
     */
    constructor(koin: Koin) {
        classId = 29
        scopeRegistry = koin
        instanceRegistry = ConcurrentHashMap<Any, Any>()
        logger = ConcurrentHashMap<Any, Any>()
    }

    /**
     * Pointer role. Dispatch state starts at Unknown. dispatchToView moves it to NotDispatching
     * once a consumed event arrives.
     */
    constructor(filter: PointerInteropFilter?) {
        this.classId = 2
        this.logger = filter
        this.instanceRegistry = PointerInteropFilter.DispatchToViewState.Unknown
    }

    /**
     * Id 4 only stores a Transition$1, which get's fallback branch later reads as its config
     * provider. Any other id builds the container used by loadModules, createScope and
     * getScopeOrNull. Its logger is an EmptyLogger at Level.NONE.
     */
    constructor(classId: Int) {
        this.classId = classId
        when (classId) {
            4 -> this.logger = `Transition$1`()
            else -> {
                scopeRegistry = ScopeRegistry(this)
                instanceRegistry = Koin(this)
                ConcurrentHashMap<Any, Any>()
                HashMap<Any, Any>()
                logger = EmptyLogger(Level.NONE, 0)
            }
        }
    }

    /**
     * The lazy in instanceRegistry is computed on first access with no locking
     * (LazyThreadSafetyMode.NONE), so it must be touched from one thread only.
     */
    constructor(tiledImageView: View?) {
        this.classId = 3
        this.scopeRegistry = tiledImageView
        this.instanceRegistry = lazy(LazyThreadSafetyMode.NONE, `Handshake$peerCertificates$2`(11, this))
        this.logger = DepthSortedSet(tiledImageView)
    }

    /**
     * Search role. Only the evaluator is kept. find overwrites the other two slots on every call
     * with its root and its result.
     */
    constructor(evaluator: Evaluator?) {
        this.classId = 28
        this.scopeRegistry = null
        this.instanceRegistry = null
        this.logger = evaluator
    }

    /**
     * Gateway clients share one ResolutionContext (kept in scopeRegistry) and one
     * EmptyStrongMemoryCache. The base URL for the environment gets a path appended. If the
     * gateway URL is G, the BoundsRule targets G/core and the Request.Builder in logger targets
     * G/graphql.
     */
    constructor(environment: CalendarStyle) {
        this.classId = 25
        val envName = environment.getEnvironment()
        val emptyCache = EmptyStrongMemoryCache(environment)
        val retryStrategy = ResolutionContext(environment)
        scopeRegistry = retryStrategy
        val url = "${Jsoup.getPatronApiGatewayUrl(envName)}/core"
        instanceRegistry = BoundsRule(url, retryStrategy, emptyCache, environment)
        val graphqlUrl = "${Jsoup.getPatronApiGatewayUrl(envName)}/graphql"
        logger = okhttp3.Request.Builder(graphqlUrl, retryStrategy, emptyCache, environment)
        "${Jsoup.getPatronApiGatewayUrl(envName)}/holds"
        "${Jsoup.getPatronApiGatewayUrl(envName)}/license"
    }

    /**
     * The graphics layer is not part of drawParams. It lives separately in instanceRegistry, which
     * setGraphicsLayer and getGraphicsLayer use.
     */
    constructor(drawScope: CanvasDrawScope?) {
        this.classId = 1
        this.logger = drawScope
        this.scopeRegistry = EmptyStrongMemoryCache(this)
    }

    /**
     * The list filled by updateHierarchy, one Measure object reused by every measure call, and the
     * container that solveLinearSystem lays out.
     */
    constructor(container: ConstraintWidgetContainer?) {
        this.classId = 6
        this.scopeRegistry = ArrayList<ConstraintWidget>()
        this.instanceRegistry = BasicMeasure.Measure()
        this.logger = container
    }

    /**
     * Keeps the application context rather than the given one, so the builder holds no
     * shorter-lived context such as an Activity.
     */
    constructor(context: Context) {
        this.classId = 7
        this.scopeRegistry = context.applicationContext
        instanceRegistry = _Requests.DEFAULT_REQUEST_OPTIONS
        logger = ImageLoaderOptions(0)
    }

    /**
     * acquire and release read the pool from logger, the factory from scopeRegistry and the
     * resetter from instanceRegistry.
     */
    constructor(synchronizedPool: Pools.SynchronizedPool?, factory: FactoryPools.Factory?, resetter: FactoryPools.Resetter?) {
        this.classId = 12
        this.logger = synchronizedPool
        this.scopeRegistry = factory
        this.instanceRegistry = resetter
    }

    /**
     * Stream-backed reader. Unlike id 10, the array pool goes to instanceRegistry, the parsers to
     * logger and the rewinder to scopeRegistry. decodeBitmap and getImageType read the slots in
     * this arrangement.
     */
    constructor(stream: MarkEnforcingInputStream?, parsers: ArrayList<*>?, arrayPool: LruArrayPool?) {
        this.classId = 9
        Executors.checkNotNull(arrayPool, "Argument must not be null")
        this.instanceRegistry = arrayPool
        Executors.checkNotNull(parsers, "Argument must not be null")
        this.logger = parsers
        this.scopeRegistry = InputStreamRewinder(stream, arrayPool)
    }

    /**
     * File-descriptor reader. The array pool goes to scopeRegistry, the parsers to
     * instanceRegistry and the rewinder to logger. This is the arrangement used by the else
     * branches of decodeBitmap and getImageType.
     */
    constructor(descriptor: ParcelFileDescriptor?, parsers: ArrayList<*>?, arrayPool: LruArrayPool?) {
        this.classId = 10
        Executors.checkNotNull(arrayPool, "Argument must not be null")
        this.scopeRegistry = arrayPool
        Executors.checkNotNull(parsers, "Argument must not be null")
        this.instanceRegistry = parsers
        this.logger = InputStreamRewinder(descriptor)
    }

    /**
     * Reuses a pooled object when there is one, otherwise creates a new one. Either way a Poolable
     * comes back with its verifier marked not released, and release reverses that.
     */
    override fun acquire(): Any? {
        var result = (logger as Pools.SynchronizedPool).acquire()
        if (result == null) {
            result = (scopeRegistry as FactoryPools.Factory).create()
            // Level 2 is android.util.Log.VERBOSE. The class-name lookup runs only when verbose
            // logging is enabled for the "FactoryPools" tag.
            if (Log.isLoggable("FactoryPools", 2)) {
                result!!.javaClass.toString()
            }
        }
        if (result is FactoryPools.Poolable) {
            val verifier = result.getVerifier() as StateVerifier.DefaultStateVerifier
            verifier.isReleased = false
        }
        return result
    }

    /**
     * Collects the name of every missing required property, each with a leading space. If both are
     * null, the message reads "Missing required properties: backendName priority". The byte array
     * in instanceRegistry is optional and may be null.
     */
    fun build(): AutoValue_TransportContext {
        var str = if ((scopeRegistry as String?) == null) " backendName" else ""
        if ((logger as Priority?) == null) {
            str = "$str priority"
        }
        if (str.isEmpty()) {
            return AutoValue_TransportContext(
                (scopeRegistry as String?),
                (instanceRegistry as ByteArray?),
                (logger as Priority?)
            )
        } else {
            throw IllegalStateException("Missing required properties:$str")
        }
    }

    /**
     * Takes a snapshot of the eager map and clears it before creating anything. Each registered
     * eager factory is therefore taken by one call only, and a later loadModules call creates only
     * newly added ones. Every factory resolves against the root scope. A creation exception
     * propagates out of the loop.
     */
    @Throws(InstanceCreationException::class)
    fun createEagerInstances() {
        (logger as Logger).debug("Create eager instances ...")
        val start = MonotonicTimeSource.read()
        val instanceRegistry = this.instanceRegistry as Koin
        val eagerInstances = instanceRegistry.logger as ConcurrentHashMap<*, *>
        val factories = eagerInstances.values.toTypedArray()
        val iterable = CollectionsKt__CollectionsKt.arrayListOf(*Arrays.copyOf(factories, factories.size))
        eagerInstances.clear()
        val koin = instanceRegistry.scopeRegistry as Koin
        val resolutionContext = ResolutionContext(
            koin.logger as Logger,
            (koin.scopeRegistry as ScopeRegistry).rootScope,
            SetsKt::class,
            null,
            null
        )
        for (factory in iterable) {
            (factory as SingleInstanceFactory).get(resolutionContext)
        }
        // Elapsed time is read in microseconds and divided by 1000.0, so 2500 µs is logged as 2.5
        // ms.
        val elapsed = TimeSource.Monotonic.ValueTimeMark.elapsedNow_UwyO8pc(start)
        (logger as Logger).debug(
            "Created eager instances in " + (Duration.toLong_impl(elapsed, DurationUnit.MICROSECONDS) / 1000.0) + " ms"
        )
    }

    /**
     * Registers a new scope under scopeId. An unknown qualifier is added to the scope definitions
     * first. An id already in use throws InstanceCreationException before anything else is built.
     */
    fun createScope(scopeId: String, qualifier: TypeQualifier?, sourceValue: Any?): Scope {
        val scopeRegistry = this.scopeRegistry as ScopeRegistry
        val koin = scopeRegistry._koin
        (koin.logger as Logger).debug("| (+) Scope - id:'$scopeId' q:'$qualifier'")
        val set = scopeRegistry._scopeDefinitions as MutableSet<Any?>
        if (!set.contains(qualifier)) {
            (koin.logger as Logger).debug("| Scope '$qualifier' not defined. Creating it ...")
            set.add(qualifier)
        }
        val scopes = scopeRegistry._scopes as ConcurrentHashMap<Any?, Any?>
        if (scopes.containsKey(scopeId)) {
            throw InstanceCreationException("Scope with id '$scopeId' is already created")
        }
        val scope = Scope(qualifier, scopeId, false, koin)
        if (sourceValue != null) {
            (koin.logger as Logger).debug("|- Scope source set id:'$scopeId' -> $sourceValue")
            scope.sourceValue = sourceValue
        }
        // Every new scope is linked to the root scope before it is put in the map. getScopeOrNull
        // therefore never returns a scope that has not been linked yet.
        val array = arrayOf<Any?>(scopeRegistry.rootScope)
        val linkedScopes = scope.linkedScopes as MutableCollection<Any?>
        linkedScopes.addAll(ArraysKt.asList(array))
        scopes[scopeId] = scope
        return scope
    }

    /**
     * Each branch returns to the data's start before decoding, so any header reads made earlier by
     * getImageType do not shift the bitmap bytes. Id 8 rewinds the ByteBuffer and reads it through
     * an EXIF-aware stream. Id 9 resets the buffered stream to its mark. Other ids rewind the file
     * descriptor. BitmapFactory returns null when it cannot decode.
     */
    fun decodeBitmap(options: BitmapFactory.Options?): Bitmap? {
        return when (classId) {
            8 -> {
                val byteBuffer = ByteBufferUtil.rewind(scopeRegistry as ByteBuffer?)
                BitmapFactory.decodeStream(ExifInterfaceInputStream(byteBuffer), null, options)
            }
            9 -> {
                val bufferedStream = (scopeRegistry as InputStreamRewinder).bufferedStream as RecyclableBufferedInputStream
                bufferedStream.reset()
                BitmapFactory.decodeStream(bufferedStream, null, options)
            }
            else -> {
                BitmapFactory.decodeFileDescriptor((logger as InputStreamRewinder).rewindAndGet().fileDescriptor, null, options)
            }
        }
    }

    /**
     * A change that someone else already consumed cancels any dispatch in progress. Otherwise the
     * event is turned into a MotionEvent, offset by the layout's root position, and handed to the
     * view. scopeRegistry must hold LayoutCoordinates by then or the call throws
     * IllegalStateException.
     */
    fun dispatchToView(pointerEvent: PointerEvent) {
        val changes = pointerEvent.changes as List<*>
        val interopView = logger as PointerInteropFilter
        var anyConsumed = false
        for (i in 0 until changes.size) {
            if ((changes[i] as PointerInputChange).isConsumed) {
                anyConsumed = true
                break
            }
        }
        if (!anyConsumed) {
            val layoutCoordinates = scopeRegistry as LayoutCoordinates?
                ?: throw IllegalStateException("layoutCoordinates not set")
            PointerId.toMotionEventScope_ubNVwUQ(
                pointerEvent,
                layoutCoordinates.localToRoot_MK_Hz9U(0L),
                `ZIndexNode$measure$1`(11, this, interopView),
                false
            )
            // If the state is Dispatching after the hand-off, the view owns the gesture. Every
            // change is consumed, and isInitializing is set from the filter's disallowIntercept.
            // Returning here keeps the state for the next event.
            if (instanceRegistry === PointerInteropFilter.DispatchToViewState.Dispatching) {
                for (i in 0 until changes.size) {
                    (changes[i] as PointerInputChange).consume()
                }
                val internalPointerEvent = pointerEvent.internalPointerEvent
                if (internalPointerEvent != null) {
                    internalPointerEvent.isInitializing = !interopView.disallowIntercept
                }
            }
            return
        }
        // A consumed change during an active dispatch sends the view a cancel event (the final
        // true). Whatever the prior state, the object then drops to NotDispatching. Example: a
        // parent consumes mid-gesture, the view receives a cancel, and later events start fresh.
        if (instanceRegistry === PointerInteropFilter.DispatchToViewState.Dispatching) {
            val layoutCoordinates = scopeRegistry as LayoutCoordinates?
                ?: throw IllegalStateException("layoutCoordinates not set")
            PointerId.toMotionEventScope_ubNVwUQ(
                pointerEvent,
                layoutCoordinates.localToRoot_MK_Hz9U(0L),
                `PointerInteropFilter$pointerInputFilter$1$onCancel$1`(interopView, 1),
                true
            )
        }
        instanceRegistry = PointerInteropFilter.DispatchToViewState.NotDispatching
    }

    /**
     * onClosed, onComment, onError and onMessage all pass through here. Handler work runs as a
     * wrapped task on the ExecutorService in scopeRegistry, not on the caller's thread.
     */
    fun execute(block: Runnable?) {
        (scopeRegistry as ExecutorService).execute(`SimpleBasePlayer$$ExternalSyntheticLambda37`(27, this, block))
    }

    // Depth-first walk from start, stopping at the first element the evaluator matches against root.
    fun find(root: Element?, start: Element?): Element? {
        // The evaluator matches nodes against this root, not against start. The result slot is
        // cleared so a miss returns null.
        scopeRegistry = root
        instanceRegistry = null
        var depth = 0
        var node: Node? = start
        while (node != null) {
            var result: NodeFilter.FilterResult = NodeFilter.FilterResult.CONTINUE
            if (node is Element && (logger as Evaluator).matches(scopeRegistry as Element?, node)) {
                instanceRegistry = node
                result = NodeFilter.FilterResult.STOP
            }
            if (result == NodeFilter.FilterResult.STOP) {
                break
            }
            // Descends into the first child and increments depth. depth counts how far below start
            // the walk is, so climbing back stops at start.
            if (result == NodeFilter.FilterResult.CONTINUE && node.childNodeSize() > 0) {
                node = node.childNode(0)
                depth++
                continue
            }
            var current: Node = node
            // Climbs while the node has no next sibling, decrementing depth. Example: start has
            // children A, which holds B, and C. The visit order is start, A, B, then the walk
            // climbs to A and moves on to C, then climbs back to start.
            while (current.nextSibling() == null && depth > 0) {
                val tailResult = NodeFilter.FilterResult.CONTINUE
                if (result == tailResult || result == NodeFilter.FilterResult.SKIP_CHILDREN) {
                    if (tailResult == NodeFilter.FilterResult.STOP) {
                        return instanceRegistry as Element?
                    }
                    result = tailResult
                }
                val parentNode = current.parentNode()
                depth--
                if (result == NodeFilter.FilterResult.REMOVE) {
                    current.remove()
                }
                result = tailResult
                current = parentNode!!
            }
            val tailResult = NodeFilter.FilterResult.CONTINUE
            if (result == tailResult || result == NodeFilter.FilterResult.SKIP_CHILDREN) {
                if (tailResult == NodeFilter.FilterResult.STOP) {
                    break
                }
                result = tailResult
            }
            // Getting back to start ends the walk, so only start and its descendants are searched.
            // A childless start that does not match returns null here.
            if (current === start) {
                break
            }
            val next = current.nextSibling()
            if (result == NodeFilter.FilterResult.REMOVE) {
                current.remove()
            }
            node = next
        }
        return instanceRegistry as Element?
    }

    /**
     * Id 14 builds a TransportRuntime from a new wall clock, a new uptime clock and the scheduler,
     * uploader and work initializer supplied by the three slot providers. Any other id builds a
     * JobInfoScheduler from a context, an event store and a scheduler config taken from the slots.
     */
    override fun get(): Any {
        return when (classId) {
            14 -> {
                val option = WallTimeClock()
                val format = UptimeClock()
                val scheduler = (scopeRegistry as okhttp3.Request.Builder).get() as Scheduler
                val uploader = (instanceRegistry as TooltipPopup).get() as Uploader
                val workInitializer = (logger as BoundsRule).get() as WorkInitializer
                TransportRuntime(option, format, scheduler, uploader, workInitializer)
            }
            else -> {
                val context = (scopeRegistry as Parameters.Builder).entries as Context
                val store = (instanceRegistry as Provider).get() as EventStore
                val schedulerConfig = (logger as `Transition$1`).get() as AutoValue_SchedulerConfig
                JobInfoScheduler(context, store, schedulerConfig)
            }
        }
    }

    /**
     * This accessor and the canvas, density, layout direction and size accessors below read and
     * write the drawParams of the CanvasDrawScope held in logger. A setter's change is seen by the
     * next getter.
     */
    fun getCanvas(): Canvas {
        return (logger as CanvasDrawScope).drawParams.canvas
    }

    fun getDensity(): Density {
        return (logger as CanvasDrawScope).drawParams.density
    }

    fun getGraphicsLayer(): GraphicsLayer? {
        return instanceRegistry as GraphicsLayer?
    }

    /**
     * Id 8 rewinds the buffer and id 9 resets the stream before asking the parser list. The else
     * branch tries each parser on its own fresh stream over the descriptor. The first type other
     * than UNKNOWN wins, and an empty list yields UNKNOWN.
     */
    @Throws(IOException::class)
    fun getImageType(): ImageType {
        return when (classId) {
            8 -> {
                val byteBuffer = ByteBufferUtil.rewind(scopeRegistry as ByteBuffer?)
                DurationKt.getType(instanceRegistry as ArrayList<*>?, byteBuffer)
            }
            9 -> {
                val bufferedStream = (scopeRegistry as InputStreamRewinder).bufferedStream as RecyclableBufferedInputStream
                bufferedStream.reset()
                DurationKt.getType(logger as ArrayList<*>?, bufferedStream, instanceRegistry as LruArrayPool?)
            }
            else -> {
                val fileDescriptorRewinder = logger as InputStreamRewinder
                val byteArrayPool = scopeRegistry as LruArrayPool?
                val parsers = instanceRegistry as ArrayList<*>
                val size = parsers.size
                var i = 0
                while (i < size) {
                    val parser = parsers[i] as ImageHeaderParser
                    var recyclableBufferedInputStream: RecyclableBufferedInputStream? = null
                    // The finally block returns the stream's buffer to the array pool and rewinds
                    // the descriptor, even when a parser throws. The next parser, and later
                    // decodeBitmap, then start at offset 0. Example: for parsers [P1, P2], if P1
                    // returns UNKNOWN and P2 returns PNG, the file is read twice and PNG is
                    // returned.
                    val type = try {
                        recyclableBufferedInputStream = RecyclableBufferedInputStream(
                            FileInputStream(fileDescriptorRewinder.rewindAndGet().fileDescriptor),
                            byteArrayPool
                        )
                        parser.getType(recyclableBufferedInputStream)
                    } finally {
                        recyclableBufferedInputStream?.release()
                        fileDescriptorRewinder.rewindAndGet()
                    }
                    if (type != ImageType.UNKNOWN) {
                        return type
                    }
                    i++
                }
                ImageType.UNKNOWN
            }
        }
    }

    fun getLayoutDirection(): LayoutDirection {
        return (logger as CanvasDrawScope).drawParams.layoutDirection
    }

    /**
     * A plain map lookup that returns null for an id createScope never registered.
     */
    fun getScopeOrNull(scopeId: String): Scope? {
        return (scopeRegistry as ScopeRegistry)._scopes.get(scopeId) as Scope?
    }

    fun getSize_NH_jbRc(): Long {
        return (logger as CanvasDrawScope).drawParams.size
    }

    /**
     * Logs the error, with the stack trace at debug level, and then forwards it through
     * onErrorInternal, so the handler's onError sees it too.
     */
    fun handleUnexpectedError(e: Exception) {
        val message = "Caught unexpected error from EventHandler: " + e.toString()
        val ldLogger = logger as LDLogger
        ldLogger.warn(message)
        ldLogger.debug(Parameters.Builder(25, e), "Stack trace: {}")
        onErrorInternal(e)
    }

    /**
     * Flattens the listed modules and their included modules into one ordered set, indexes every
     * factory mapping and eager factory, and adds the scope definitions. When createEager is true,
     * it then creates the eager instances.
     */
    fun loadModules(list: List<*>, allowOverride: Boolean, createEager: Boolean) {
        val hashSet = LinkedHashSet<Module>()
        // Reversing the list lets removeLast pop the first listed module first. Example: for [A,
        // B] where A includes C, the pops go A, C, B, so the set order is A, C, B.
        val reversed = ReversedListReadOnly(list)
        val deque = ArrayDeque(0)
        val elements: Array<Any?> = reversed.toTypedArray()
        deque.elementData = elements
        deque.size = elements.size
        if (elements.isEmpty()) {
            deque.elementData = ArrayDeque.emptyElementData
        }
        while (!deque.isEmpty()) {
            val current = deque.removeLast() as Module
            // A module already in the set is skipped. Duplicates and include cycles therefore end
            // the walk instead of looping.
            if (!hashSet.add(current)) {
                continue
            }
            for (included in current.includedModules as ArrayList<*>) {
                val includedModule = included as Module
                if (!hashSet.contains(includedModule)) {
                    deque.addLast(includedModule)
                }
            }
        }
        val instanceRegistry = this.instanceRegistry as Koin
        for (module in hashSet) {
            for (entry in (module.mappings as Map<*, *>).entries) {
                val mapping = entry.key as String
                val factory = entry.value as InstanceFactory
                val concurrentHashMap = instanceRegistry.instanceRegistry as ConcurrentHashMap<Any?, Any?>
                val instanceFactory = concurrentHashMap[mapping] as InstanceFactory?
                val beanDefinition = factory.beanDefinition
                val koin = instanceRegistry.scopeRegistry as Koin
                // A key already indexed throws unless allowOverride is true. Mappings indexed
                // before the throw stay in the map. With override, modules later in set order
                // replace earlier ones and a warning is logged.
                if (instanceFactory != null) {
                    if (!allowOverride) {
                        throw InstanceCreationException("Already existing definition for $beanDefinition at $mapping")
                    }
                    (koin.logger as Logger).log(Level.WARNING, "(+) override index '$mapping' -> '$beanDefinition'")
                }
                (koin.logger as Logger).debug("(+) index '$mapping' -> '$beanDefinition'")
                concurrentHashMap[mapping] = factory
            }
            // Eager factories are keyed by the hash of their bean definition. A later factory with
            // an equal hash replaces the earlier one.
            for (next in module.eagerInstances as Iterable<*>) {
                val factory = next as SingleInstanceFactory
                (instanceRegistry.logger as ConcurrentHashMap<Any?, Any?>)[factory.beanDefinition.hashCode()] = factory
            }
        }
        val scopeRegistry = this.scopeRegistry as ScopeRegistry
        for (module in hashSet) {
            (scopeRegistry._scopeDefinitions as MutableSet<Any?>).addAll(module.scopes as Collection<*>)
        }
        // Eager creation runs only after every module is indexed, so an eager single can depend on
        // definitions from any loaded module.
        if (createEager) {
            createEagerInstances()
        }
    }

    /**
     * Fills the one shared Measure from the widget, lets the measurer fill in the measured sizes,
     * and copies width, height and baseline back onto the widget.
     */
    fun measure(measureStrategy: Int, measurer: Measurer, constraintWidget: ConstraintWidget): Boolean {
        val behaviors = constraintWidget.mListDimensionBehaviors
        val instanceRegistry = this.instanceRegistry as BasicMeasure.Measure
        instanceRegistry.horizontalBehavior = behaviors[0]
        instanceRegistry.verticalBehavior = behaviors[1]
        instanceRegistry.horizontalDimension = constraintWidget.width
        instanceRegistry.verticalDimension = constraintWidget.height
        // The solver-pass flag is cleared before the measurer runs, so the return value reflects
        // only this call.
        instanceRegistry.measuredNeedsSolverPass = false
        instanceRegistry.measureStrategy = measureStrategy
        val dimensionBehaviour = instanceRegistry.horizontalBehavior
        val matchConstraint = ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
        val horizontalMatch = dimensionBehaviour == matchConstraint
        val verticalMatch = instanceRegistry.verticalBehavior == matchConstraint
        val horizontalRatio = horizontalMatch && constraintWidget.mDimensionRatio > 0.0f
        val verticalRatio = verticalMatch && constraintWidget.mDimensionRatio > 0.0f
        val resolvedDefaults = constraintWidget.mResolvedMatchConstraintDefault
        // A MATCH_CONSTRAINT side with a positive ratio and a resolved default of 4 is passed as
        // FIXED. Example: horizontal MATCH_CONSTRAINT, ratio 1.5 and resolvedDefaults[0] == 4
        // means the measurer is told FIXED with the widget's current width.
        if (horizontalRatio && resolvedDefaults[0] == 4) {
            instanceRegistry.horizontalBehavior = ConstraintWidget.DimensionBehaviour.FIXED
        }
        if (verticalRatio && resolvedDefaults[1] == 4) {
            instanceRegistry.verticalBehavior = ConstraintWidget.DimensionBehaviour.FIXED
        }
        measurer.measure(constraintWidget, instanceRegistry)
        constraintWidget.setWidth(instanceRegistry.measuredWidth)
        constraintWidget.setHeight(instanceRegistry.measuredHeight)
        constraintWidget.mHasBaseline = instanceRegistry.measuredHasBaseline
        constraintWidget.setBaselineDistance(instanceRegistry.measuredBaseline)
        // Resetting the strategy to 0 keeps this call's strategy from carrying into the next use
        // of the shared Measure.
        instanceRegistry.measureStrategy = 0
        return instanceRegistry.measuredNeedsSolverPass
    }

    fun onClosed() {
        execute(`AsyncEventHandler$$ExternalSyntheticLambda0`(this, 0))
    }

    override fun onComment(str: String?) {
        execute(`AsyncEventHandler$$ExternalSyntheticLambda0`(this, str))
    }

    override fun onError(e: Exception?) {
        execute(`SimpleBasePlayer$$ExternalSyntheticLambda37`(28, this, e))
    }

    /**
     * Forwards the error to the StreamingDataSource$1 handler. Anything the handler throws is
     * caught and logged here, so it does not escape the error path.
     */
    fun onErrorInternal(e: Exception?) {
        try {
            (instanceRegistry as `StreamingDataSource$1`).onError(e)
        } catch (th: Throwable) {
            val message = "Caught unexpected error from EventHandler.onError(): " + th.toString()
            val ldLogger = logger as LDLogger
            ldLogger.warn(message)
            ldLogger.debug(Parameters.Builder(25, e), "Stack trace: {}")
        }
    }

    override fun onMessage(str: String?, messageEvent: MessageEvent?) {
        execute(`Util$$ExternalSyntheticLambda5`(this, str, messageEvent, 14))
    }

    /**
     * Marks a Poolable released and resets it before offering it back. The result is the pool's
     * answer, which is false when the pool is full.
     */
    override fun release(obj: Any?): Boolean {
        if (obj is FactoryPools.Poolable) {
            (obj.getVerifier() as StateVerifier.DefaultStateVerifier).isReleased = true
        }
        (instanceRegistry as FactoryPools.Resetter).reset(obj)
        return (logger as Pools.SynchronizedPool).release(obj)
    }

    /**
     * Rejects null at once, so build only reports backendName as missing when the setter was never
     * called.
     */
    fun setBackendName(backendName: String?) {
        if (backendName == null) {
            throw NullPointerException("Null backendName")
        }
        scopeRegistry = backendName
    }

    fun setCanvas(canvas: Canvas?) {
        (logger as CanvasDrawScope).drawParams.canvas = canvas
    }

    fun setDensity(density: Density?) {
        (logger as CanvasDrawScope).drawParams.density = density
    }

    fun setGraphicsLayer(graphicsLayer: GraphicsLayer?) {
        instanceRegistry = graphicsLayer
    }

    fun setLayoutDirection(layoutDirection: LayoutDirection?) {
        (logger as CanvasDrawScope).drawParams.layoutDirection = layoutDirection
    }

    fun setSize_uvyYCjk(size: Long) {
        (logger as CanvasDrawScope).drawParams.size = size
    }

    /**
     * Min sizes are zeroed while width and height are set, so the requested size is not clamped up
     * to them. They are then restored, with negatives raised to 0; for example, a saved min of -5
     * comes back as 0. Finally the pass is set and the container in logger runs layout.
     */
    fun solveLinearSystem(constraintWidgetContainer: ConstraintWidgetContainer, pass: Int, width: Int, height: Int) {
        val mMinWidth = constraintWidgetContainer.mMinWidth
        val mMinHeight = constraintWidgetContainer.mMinHeight
        constraintWidgetContainer.mMinWidth = 0
        constraintWidgetContainer.mMinHeight = 0
        constraintWidgetContainer.setWidth(width)
        constraintWidgetContainer.setHeight(height)
        if (mMinWidth < 0) {
            constraintWidgetContainer.mMinWidth = 0
        } else {
            constraintWidgetContainer.mMinWidth = mMinWidth
        }
        if (mMinHeight < 0) {
            constraintWidgetContainer.mMinHeight = 0
        } else {
            constraintWidgetContainer.mMinHeight = mMinHeight
        }
        val container = logger as ConstraintWidgetContainer
        container.mPass = pass
        container.layout()
    }

    /**
     * A BitmapDrawable's bitmap is wrapped with the pool from scopeRegistry and handed to the
     * bitmap transcoder. A GifDrawable goes to the transcoder in logger as the original resource.
     * Any other drawable gives null.
     */
    override fun transcode(resource: Resource, options: Options?): Resource? {
        val obj = resource.get() as Drawable?
        if (obj is BitmapDrawable) {
            val obtain = BitmapResource.obtain(obj.bitmap, scopeRegistry as BitmapPool?)
            return (instanceRegistry as RealWeakMemoryCache).transcode(obtain, options)
        }
        if (obj is GifDrawable) {
            return (logger as UnitTranscoder).transcode(resource, options)
        }
        return null
    }

    /**
     * Rebuilds the list of children that are MATCH_CONSTRAINT on either axis. Clearing first drops
     * children removed since the last call. mDependencyGraph.isRegularFile is then set to true.
     */
    fun updateHierarchy(constraintWidgetContainer: ConstraintWidgetContainer) {
        val list = scopeRegistry as ArrayList<Any?>
        list.clear()
        val size = constraintWidgetContainer.mChildren.size
        for (i in 0 until size) {
            val constraintWidget = constraintWidgetContainer.mChildren[i] as ConstraintWidget
            val mListDimensionBehaviors = constraintWidget.mListDimensionBehaviors
            val dimensionBehaviour = mListDimensionBehaviors[0]
            val dimensionBehaviour2 = ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
            if (dimensionBehaviour == dimensionBehaviour2 || mListDimensionBehaviors[1] == dimensionBehaviour2) {
                list.add(constraintWidget)
            }
        }
        constraintWidgetContainer.mDependencyGraph.isRegularFile = true
    }


}
