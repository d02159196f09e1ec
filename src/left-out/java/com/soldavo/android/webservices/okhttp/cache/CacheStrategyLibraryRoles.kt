/*
 * Serves one of several roles, chosen by the constructor and classId, and keeps that role's two
 * collaborators in networkRequest and cacheResponse. As a SAX builder, build parses through the
 * stored XMLReader and returns the document that the stored handler collected. As a serializer
 * cache, the get methods look up a class, and for the second overload also its type arguments, in
 * a soft-reference or concurrent-map cache, and call the stored factory only on a miss. As a jsoup
 * NodeVisitor, head and tail append each node's outer HTML to the stored StringBuilder.
 * onInstallReferrerSetupFinished completes the stored deferred with the referrer details or with
 * null.
 */
package com.soldavo.android.webservices.okhttp.cache

import android.os.Bundle
import coil.network.HttpException
import com.soldavo.android.image.picasso.RequestHandler
import io.branch.referral.Defines
import java.io.IOException
import java.lang.ref.SoftReference
import java.net.URL
import java.nio.charset.CharsetEncoder
import java.util.concurrent.ConcurrentHashMap
import coil.memory.EmptyStrongMemoryCache
import coil.size.Dimension
import com.android.installreferrer.api.InstallReferrerClientImpl
import io.branch.data.InstallReferrerResult
import kotlin.Result
import kotlin.ResultKt
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.coroutines.CompletableDeferredImpl
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.CacheEntry
import kotlinx.serialization.internal.ClassValueReferences
import kotlinx.serialization.internal.KTypeWrapper
import kotlinx.serialization.internal.MutableSoftReference
import kotlinx.serialization.internal.ParametrizedCacheEntry
import org.jdom2.Document
import org.jdom2.input.JDOMParseException
import org.jdom2.input.sax.DefaultSAXHandlerFactory
import org.jdom2.input.sax.SAXEngine
import org.jsoup.nodes.Document.OutputSettings
import org.jsoup.nodes.Entities
import org.jsoup.nodes.Node
import org.jsoup.select.NodeVisitor
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import org.xml.sax.SAXParseException
import org.xml.sax.XMLReader

// Members moved verbatim out of CacheStrategy (src/pending/java/com/soldavo/android/webservices/okhttp/cache/CacheStrategy.kt).
// They are library internals the shrinker merged into that class: jdom2's SAX builder engine (build(InputSource),
// build(URL)), kotlinx.serialization's class-value and concurrent serializer caches (get(kClass), get(kClass, types)
// and the constructors of classIds 13-16), jsoup's outer-HTML visitor (head, tail and the classId 18 constructor)
// and the install-referrer callback (onInstallReferrerSetupFinished) of branch's store-referrer code. No classId the
// app constructs reaches them (the app builds classIds 2 and 3, the presenter); with them the class also implemented
// jdom2's SAXEngine and jsoup's NodeVisitor.

class CacheStrategyLibraryRoles : NodeVisitor {

    /**
     * Picks the branch in both get methods, so it must match the cache the constructor made:
     * classId 15 from the Function1 constructor makes a map, and get(kClass) then takes its map
     * branch, but classId 14 there would make a ClassValueReferences that the map cast rejects.
     */
    private val classId: Int
    /**
     * Depending on the role, this holds the XMLReader, the serializer factory or the output
     * StringBuilder, and cacheResponse holds the matching SAX handler, cache or OutputSettings; in
     * onInstallReferrerSetupFinished the two are the deferred and the client.
     */
    private val networkRequest: Any?
    private val cacheResponse: Any?

    @Throws(IOException::class, JDOMParseException::class)
    fun build(source: InputSource): Document {
        // The reader must already deliver its events to this handler, because build only reads the
        // document that the handler collected.
        val handler = cacheResponse as DefaultSAXHandlerFactory.DefaultSAXHandler
        try {
            (networkRequest as XMLReader).parse(source)
            // The return value is read before the finally block resets the handler.
            return handler.currentDocument
        } catch (e: SAXParseException) {
            handler.currentDocument.content.indexOfFirstElement()
            val systemId = e.systemId
            if (systemId != null) {
                throw JDOMParseException(
                    "Error on line " + e.lineNumber + " of document " + systemId + ": " + e.message, e
                )
            }
            throw JDOMParseException("Error on line " + e.lineNumber + ": " + e.message, e)
        } catch (e: SAXException) {
            // Other SAX failures carry no position, so only their message is kept; an IOException
            // is not caught and passes through unwrapped.
            throw JDOMParseException("Error in building: " + e.message, e)
        } finally {
            // Runs after success and after every failure, so the next build starts with a clean
            // handler.
            handler.reset()
        }
    }
    /**
     * A null result from the factory is still wrapped in a CacheEntry, so a class without a
     * serializer is not looked up again while its entry lives.
     */
    fun get(kClass: KClass<*>): KSerializer<*>? {
        when (classId) {
            13 -> {
                // classId 13 gives each class its own MutableSoftReference; when memory is
                // reclaimed the entry vanishes and is rebuilt on the next call.
                val reference = (cacheResponse as ClassValueReferences<Any?>).get(Dimension.getJavaClass(kClass))
                        as MutableSoftReference<Any?>
                var entry = reference.reference.get()
                if (entry == null) {
                    // The second check runs under the reference's lock, so when threads race on
                    // one class only the first one computes the entry and the others read it.
                    synchronized(reference) {
                        entry = reference.reference.get()
                        if (entry == null) {
                            entry = CacheEntry((networkRequest as Function1<Any?, Any?>).invoke(kClass) as KSerializer<*>?)
                            reference.reference = SoftReference(entry)
                        }
                    }
                }
                return (entry as CacheEntry<*>).serializer
            }
            else -> {
                val cache = cacheResponse as ConcurrentHashMap<Any, Any>
                val javaClass = Dimension.getJavaClass(kClass)
                var entry: Any? = cache[javaClass]
                if (entry == null) {
                    entry = CacheEntry((networkRequest as Function1<Any?, Any?>).invoke(kClass) as KSerializer<*>?)
                    // Two threads may both call the factory, but putIfAbsent keeps the first entry
                    // and both threads return that one.
                    val previous = cache.putIfAbsent(javaClass, entry)
                    if (previous != null) {
                        entry = previous
                    }
                }
                return (entry as CacheEntry<*>).serializer
            }
        }
    }
    /**
     * Uses a two-level cache: one ParametrizedCacheEntry per class, then one result per list of
     * type arguments, so List<Int> and List<String> share a class slot but get separate results.
     */
    fun get(kClass: KClass<*>, types: ArrayList<KType>): Any? {
        when (classId) {
            14 -> {
                val reference = (cacheResponse as ClassValueReferences<Any?>).get(Dimension.getJavaClass(kClass))
                        as MutableSoftReference<Any?>
                var holder = reference.reference.get()
                if (holder == null) {
                    synchronized(reference) {
                        holder = reference.reference.get()
                        if (holder == null) {
                            holder = ParametrizedCacheEntry<Any?>()
                            reference.reference = SoftReference(holder)
                        }
                    }
                }
                val entry = holder as ParametrizedCacheEntry<*>
                // The wrapped list is the key, so the same arguments in the same order hit the
                // same stored result.
                val wrappedTypes = types.map { KTypeWrapper(it) }
                val serializers = entry.serializers as ConcurrentHashMap<Any, Any>
                var cached: Any? = serializers[wrappedTypes]
                if (cached == null) {
                    // A throwing factory is not rethrown: its failure is stored like a success and
                    // comes back on later calls without a new call to the factory. The caller
                    // therefore gets the serializer, null or that failure object.
                    val value: Any? = try {
                        (networkRequest as Function2<Any?, Any?, Any?>).invoke(kClass, types) as KSerializer<*>?
                    } catch (e: Throwable) {
                        ResultKt.createFailure(e)
                    }
                    val result = Result.success(value)
                    // putIfAbsent returns the earlier result when another thread stored first, and
                    // null when this thread's result was stored.
                    cached = serializers.putIfAbsent(wrappedTypes, result)
                    if (cached == null) {
                        cached = result
                    }
                }
                return (cached as Result<*>).value
            }
            else -> {
                val cache = cacheResponse as ConcurrentHashMap<Any, Any>
                val javaClass = Dimension.getJavaClass(kClass)
                var holder: Any? = cache[javaClass]
                if (holder == null) {
                    holder = ParametrizedCacheEntry<Any?>()
                    val previous = cache.putIfAbsent(javaClass, holder)
                    if (previous != null) {
                        holder = previous
                    }
                }
                val entry = holder as ParametrizedCacheEntry<*>
                val wrappedTypes = types.map { KTypeWrapper(it) }
                val serializers = entry.serializers as ConcurrentHashMap<Any, Any>
                var cached: Any? = serializers[wrappedTypes]
                if (cached == null) {
                    val value: Any? = try {
                        (networkRequest as Function2<Any?, Any?, Any?>).invoke(kClass, types) as KSerializer<*>?
                    } catch (e: Throwable) {
                        ResultKt.createFailure(e)
                    }
                    val result = Result.success(value)
                    cached = serializers.putIfAbsent(wrappedTypes, result)
                    if (cached == null) {
                        cached = result
                    }
                }
                return (cached as Result<*>).value
            }
        }
    }
    /**
     * Writes with the stored OutputSettings; a write IOException is rethrown wrapped, which ends
     * the traversal.
     */
    override fun head(node: Node, depth: Int) {
        try {
            node.outerHtmlHead(networkRequest as StringBuilder, depth, cacheResponse as OutputSettings)
        } catch (e: IOException) {
            throw HttpException(e)
        }
    }
    /**
     * The referrer is read only when responseCode is 0, and any other code completes the deferred
     * with null. In every case the client is released afterwards.
     */
    fun onInstallReferrerSetupFinished(responseCode: Int) {
        val client = cacheResponse as RequestHandler.Result
        val deferred = networkRequest as CompletableDeferredImpl
        if (responseCode == 0) {
            var result: InstallReferrerResult? = null
            var details: EmptyStrongMemoryCache? = null
            try {
                details = client.installReferrer
            } catch (e: Exception) {
                // A failing read is swallowed and leaves details null, so the deferred gets null
                // instead of an exception.
                e.toString()
            }
            if (details != null) {
                val bundle = details.weakMemoryCache as Bundle
                try {
                    val appStore = Defines.Jsonkey.Google_Play_Store.key
                    // Bundle.getLong gives 0 for a missing key and getString gives null.
                    val installTimestamp = bundle.getLong("install_begin_timestamp_seconds")
                    val rawReferrer = bundle.getString("install_referrer")
                    val clickTimestamp = bundle.getLong("referrer_click_timestamp_seconds")
                    result = InstallReferrerResult()
                    result.appStore = appStore
                    result.latestInstallTimestamp = installTimestamp
                    result.latestRawReferrer = rawReferrer
                    result.latestClickTimestamp = clickTimestamp
                } catch (e: Exception) {
                    // A failure while building the result discards it, so a partly filled result
                    // is never delivered.
                    e.toString()
                    result = null
                }
            }
            deferred.`makeCompleting$kotlinx_coroutines_core`(result)
        } else {
            deferred.`makeCompleting$kotlinx_coroutines_core`(null)
        }
        // Runs for every response code. It sets a client field to 3, unbinds the stored connection
        // through the stored context when there is one, and clears it, so a second call does not
        // unbind again.
        client.exifOrientation = 3
        val connection = client.source as InstallReferrerClientImpl.InstallReferrerServiceConnection?
        if (connection != null) {
            (client.loadedFrom as Context).unbindService(connection)
            client.source = null
        }
        client.bitmap = null
    }
    /**
     * Text nodes ("#text") write nothing on the way out; every other node appends its closing
     * part, and an IOException is wrapped as in head.
     */
    override fun tail(node: Node, depth: Int) {
        if (node.nodeName() != "#text") {
            try {
                node.outerHtmlTail(networkRequest as StringBuilder, depth, cacheResponse as OutputSettings)
            } catch (e: IOException) {
                throw HttpException(e)
            }
        }
    }
    @Throws(IOException::class, JDOMParseException::class)
    fun build(url: URL): Document {
        // The URL's external form becomes the SAX system id, so parse errors name it.
        return build(InputSource(url.toExternalForm()))
    }
    /**
     * classId 15 gets a concurrent map and any other id a ClassValueReferences, which get(kClass)
     * reads only for classId 13.
     */
    constructor(classId: Int, networkRequest: Function1<*, *>?) {
        this.classId = classId
        when (classId) {
            15 -> {
                this.networkRequest = networkRequest
                cacheResponse = ConcurrentHashMap<Any, Any>()
            }
            else -> {
                this.networkRequest = networkRequest
                cacheResponse = ClassValueReferences<Any?>()
            }
        }
    }
    /**
     * classId 16 gets a map and any other id a ClassValueReferences, which get(kClass, types)
     * reads only for classId 14.
     */
    constructor(networkRequest: Function2<*, *, *>?, classId: Int) {
        this.classId = classId
        when (classId) {
            16 -> {
                this.networkRequest = networkRequest
                cacheResponse = ConcurrentHashMap<Any, Any>()
            }
            else -> {
                this.networkRequest = networkRequest
                cacheResponse = ClassValueReferences<Any?>()
            }
        }
    }
    constructor(networkRequest: StringBuilder?, cacheResponse: OutputSettings) {
        classId = 18
        this.networkRequest = networkRequest
        this.cacheResponse = cacheResponse
        // A new encoder for the settings' charset goes into the calling thread's slot, and
        // coreCharset is chosen from that charset's name.
        val encoder: CharsetEncoder = cacheResponse.charset.newEncoder()
        cacheResponse.encoderThreadLocal.set(encoder)
        cacheResponse.coreCharset = Entities.CoreCharset.byName(encoder.charset().name())
    }
}
