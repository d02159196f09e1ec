package com.soldavo.android.webservices.okhttp.cache

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.`Transition$1`
import coil.network.HttpException
import com.google.gson.internal.`ConstructorConstructor$3`
import com.google.gson.internal.`ConstructorConstructor$8`
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.recyclerview.GenreDynamicView
import com.soldavo.android.util.AESCryptoUtil
import com.squareup.picasso.LruCache
import com.soldavo.android.image.picasso.RequestHandler
import io.branch.referral.Defines
import java.io.IOException
import java.lang.ref.SoftReference
import java.net.URL
import java.nio.charset.CharsetEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.spec.SecretKeySpec
import coil.memory.EmptyStrongMemoryCache
import com.soldavo.android.image.coil.request.Parameters
import coil.size.Dimension
import com.android.installreferrer.api.InstallReferrerClientImpl
import com.soldavo.android.util.base.Joiner
import com.soldavo.android.ebook.BookDrmManager
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.viewholder.CarouselViewHolder
import com.soldavo.android.webservices.`HttpCacheImpl$clear$1`
import com.soldavo.android.webservices.`HttpCacheImpl$clear$2`
import com.soldavo.android.webservices.`HttpCacheImpl$getCachedResponse$1`
import com.soldavo.android.webservices.`HttpCacheImpl$getCachedResponse$2`
import com.soldavo.android.webservices.`HttpCacheImpl$prune$1`
import com.soldavo.android.webservices.`HttpCacheImpl$prune$2`
import com.soldavo.android.webservices.`HttpCacheImpl$setCachedResponse$1`
import com.soldavo.android.webservices.`HttpCacheImpl$setCachedResponse$2`
import com.soldavo.android.webservices.ServerResponse
import com.soldavo.kmm.library.json.JSONArray
import com.soldavo.kmm.library.json.JSONException
import com.soldavo.kmm.library.json.JSONObject
import com.soldavo.kmm.library.json.JSONStringer
import io.branch.data.InstallReferrerResult
import kotlin.Result
import kotlin.ResultKt
import kotlin.Unit
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.coroutines.CompletableDeferredImpl
import kotlinx.coroutines.ExecutorCoroutineDispatcherImpl
import kotlinx.coroutines.JobSupport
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
import kotlinx.coroutines.BuildersKt
import kotlinx.coroutines.CoroutineScope

/**
 * Shared holder for several small roles; [classId] selects which role an instance plays and how
 * [networkRequest] and [cacheResponse] are interpreted.
 */
@Suppress("UNCHECKED_CAST")
class CacheStrategy : BookDrmManager, ObjectAdapter.Presenter, SAXEngine, NodeVisitor {
    @JvmField
    val classId: Int

    @JvmField
    val networkRequest: Any?

    @JvmField
    val cacheResponse: Any?

    constructor(classId: Int, networkRequest: Any?, cacheResponse: Any?) {
        this.classId = classId
        this.networkRequest = networkRequest
        this.cacheResponse = cacheResponse
    }

    companion object {
        @JvmStatic
        fun handleResponse(response: ServerResponse, function: Function1<Any?, Any?>): Any? {
            try {
                // Any throwable from the parser is replaced by an Exception with the message
                // "parsing error", and the original cause is not attached.
                return function.invoke(response.responseBody)
            } catch (e: Throwable) {
                throw Exception("parsing error")
            }
        }
    }

    @Throws(JSONException::class)
    fun beforeValue() {
        // An empty stack means a top-level value, which needs no separator.
        val stack = cacheResponse as ArrayList<Any?>
        if (stack.isEmpty()) {
            return
        }
        val scope = peek()
        // The first element of an array gets no comma. The scope is switched to NONEMPTY_ARRAY so
        // the next element does get one.
        if (scope == JSONStringer.Scope.EMPTY_ARRAY) {
            stack[stack.size - 1] = JSONStringer.Scope.NONEMPTY_ARRAY
        } else {
            val out = networkRequest as StringBuilder
            if (scope == JSONStringer.Scope.NONEMPTY_ARRAY) {
                out.append(',')
            } else if (scope == JSONStringer.Scope.DANGLING_KEY) {
                out.append(":")
                stack[stack.size - 1] = JSONStringer.Scope.NONEMPTY_OBJECT
            } else if (scope != JSONStringer.Scope.NULL) {
                throw JSONException("Nesting problem")
            }
        }
    }

    @Throws(IOException::class, JDOMParseException::class)
    fun build(source: InputSource): Document {
        val handler = cacheResponse as DefaultSAXHandlerFactory.DefaultSAXHandler
        try {
            (networkRequest as XMLReader).parse(source)
            // The document reference is taken before the finally block resets the handler.
            return handler.currentDocument
        } catch (e: SAXParseException) {
            handler.currentDocument.content.indexOfFirstElement()
            val systemId = e.systemId
            // When the input has a system id, it is included in the error message.
            if (systemId != null) {
                throw JDOMParseException(
                    "Error on line " + e.lineNumber + " of document " + systemId + ": " + e.message, e
                )
            }
            throw JDOMParseException("Error on line " + e.lineNumber + ": " + e.message, e)
        } catch (e: SAXException) {
            throw JDOMParseException("Error in building: " + e.message, e)
        } finally {
            // The handler is reset after both success and failure, so it can be used for the next
            // parse.
            handler.reset()
        }
    }

    fun clear(impl: ContinuationImpl): Any? {
        // A continuation of this method's own type with the sign bit of label set is a resume, so
        // the bit is cleared and that object reused. Any other continuation is wrapped in a fresh
        // one that starts at label 0.
        val continuation = if (impl is `HttpCacheImpl$clear$1` && (impl.label and Int.MIN_VALUE) != 0) {
            impl.label -= Int.MIN_VALUE
            impl
        } else {
            `HttpCacheImpl$clear$1`(this, impl)
        }
        val result = continuation.result
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        // Label 0 is the first entry and starts the work. Label 1 is the re-entry after the await
        // completes. Any other label cannot occur.
        when (continuation.label) {
            0 -> {
                ResultKt.throwOnFailure(result)
                try {
                    val job: JobSupport = BuildersKt.async$default(
                        CoroutineScope(networkRequest as ExecutorCoroutineDispatcherImpl),
                        null, `HttpCacheImpl$clear$2`(this, null), 3
                    )
                    continuation.label = 1
                    // Failures of the background work are swallowed here and under label 1, so
                    // callers always get Unit and never see an exception.
                    if (job.awaitInternal(continuation) === suspended) {
                        return suspended
                    }
                } catch (e: Throwable) {
                }
            }
            1 -> try {
                ResultKt.throwOnFailure(result)
            } catch (e: Throwable) {
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    @Throws(JSONException::class)
    fun close(empty: JSONStringer.Scope, nonempty: JSONStringer.Scope, s: String) {
        val scope = peek()
        // Either the empty or the non-empty variant of the scope may be closed. Any other open
        // scope means the brackets are mismatched.
        if (scope != nonempty && scope != empty) {
            throw JSONException("Nesting problem")
        }
        val stack = cacheResponse as ArrayList<Any?>
        stack.removeAt(stack.size - 1)
        (networkRequest as StringBuilder).append(s)
    }

    override fun decrypt(data: ByteArray): ByteArray {
        return try {
            // The AES key comes from cacheResponse and the string argument from networkRequest, as
            // set by the (mediaKey, decryptionKey) constructor.
            AESCryptoUtil().decrypt(data, cacheResponse as SecretKeySpec, networkRequest as String)
        } catch (e: Throwable) {
            ByteArray(0)
        }
    }

    fun get(kClass: KClass<*>): KSerializer<*>? {
        when (classId) {
            13 -> {
                val reference = (cacheResponse as ClassValueReferences<Any?>).get(Dimension.getJavaClass(kClass))
                        as MutableSoftReference<Any?>
                // The entry is only softly held. If it has been cleared it is read again under the
                // lock, so only one thread rebuilds it.
                var entry = reference.reference.get()
                if (entry == null) {
                    synchronized(reference) {
                        entry = reference.reference.get()
                        if (entry == null) {
                            // A null serializer is still wrapped and stored, so the factory is not
                            // run again for that class.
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
                    // Two threads may both build an entry. The first one stored wins, and every
                    // caller returns that same entry.
                    val previous = cache.putIfAbsent(javaClass, entry)
                    if (previous != null) {
                        entry = previous
                    }
                }
                return (entry as CacheEntry<*>).serializer
            }
        }
    }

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
                // The cache key is the list of wrapped type arguments, so each distinct argument
                // list gets its own slot.
                val wrappedTypes = types.map { KTypeWrapper(it) }
                val serializers = entry.serializers as ConcurrentHashMap<Any, Any>
                var cached: Any? = serializers[wrappedTypes]
                if (cached == null) {
                    // A throwing factory is stored as a failure Result, so it is not retried. The
                    // caller gets the raw stored value, which may be that failure, instead of an
                    // exception.
                    val value: Any? = try {
                        (networkRequest as Function2<Any?, Any?, Any?>).invoke(kClass, types) as KSerializer<*>?
                    } catch (e: Throwable) {
                        ResultKt.createFailure(e)
                    }
                    val result = Result(value)
                    // putIfAbsent keeps the first result stored when lookups race.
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
                    val result = Result(value)
                    cached = serializers.putIfAbsent(wrappedTypes, result)
                    if (cached == null) {
                        cached = result
                    }
                }
                return (cached as Result<*>).value
            }
        }
    }

    fun getCachedResponse(s: String, impl: ContinuationImpl): Any? {
        val continuation =
            if (impl is `HttpCacheImpl$getCachedResponse$1` && (impl.label and Int.MIN_VALUE) != 0) {
                impl.label -= Int.MIN_VALUE
                impl
            } else {
                `HttpCacheImpl$getCachedResponse$1`(this, impl)
            }
        var result = continuation.result
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        when (continuation.label) {
            0 -> {
                ResultKt.throwOnFailure(result)
                try {
                    val job: JobSupport = BuildersKt.async$default(
                        CoroutineScope(networkRequest as ExecutorCoroutineDispatcherImpl),
                        null, `HttpCacheImpl$getCachedResponse$2`(this, s, null), 3
                    )
                    continuation.label = 1
                    // The awaited value is kept in result so both the direct path and the resumed
                    // path reach the same String cast below.
                    result = job.awaitInternal(continuation)
                    if (result === suspended) {
                        return suspended
                    }
                } catch (e: Throwable) {
                    // Any failure while starting or awaiting the lookup is reported as null, the
                    // same as a cache miss.
                    return null
                }
            }
            1 -> try {
                ResultKt.throwOnFailure(result)
            } catch (e: Throwable) {
                return null
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // A value that is not a String also comes back as null instead of throwing.
        return try {
            result as String?
        } catch (e: Throwable) {
            null
        }
    }

    fun getHttpCacheData(s: String): String? {
        // Entries older than 30 minutes are dropped before every lookup.
        val statement = "DELETE FROM http_cache where timestamp < " + (System.currentTimeMillis() - 1800000L) + ";"
        val databaseClient = cacheResponse as Parameters.Builder
        try {
            (databaseClient.entries as SQLiteDatabase).execSQL(statement)
        } catch (e: Throwable) {
        }
        // Single quotes are doubled so the key stays inside the SQL literal. For example, a'b
        // becomes 'a''b'.
        val query = "SELECT data FROM http_cache WHERE key = '" + s.replace("'", "''") + "';"
        var data: String? = null
        var cursorHolder: LruCache? = null
        try {
            val cursor: Cursor = (databaseClient.entries as SQLiteDatabase).rawQuery(query, null)
            cursorHolder = LruCache(24, cursor)
        } catch (e: Throwable) {
        }
        // The holder is null only when the query itself failed. In that case the result stays
        // null.
        if (cursorHolder != null) {
            val cursor = cursorHolder.cache as Cursor
            try {
                cursor.moveToNext()
            } catch (e: Throwable) {
            }
            // When the query ran but found no row, getString throws and the throw is caught. A
            // miss therefore returns "", not null.
            data = ""
            try {
                data = cursor.getString(0)
            } catch (e: Throwable) {
            }
            try {
                cursor.close()
            } catch (e: Throwable) {
            }
        }
        return data
    }

    override fun getItemSpanSize(): Int {
        return when (classId) {
            // Both branches return a span of 1.
            2 -> 1
            else -> 1
        }
    }

    override fun head(node: Node, depth: Int) {
        try {
            node.outerHtmlHead(networkRequest as StringBuilder, depth, cacheResponse as OutputSettings)
        } catch (e: IOException) {
            throw HttpException(e)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, position: Int, count: Int) {
        when (classId) {
            2 -> {
                val carouselHolder = holder as CarouselViewHolder
                (carouselHolder.itemView as GenreDynamicView).onBind(position, item as DynamicViewType)
            }
            else -> {
            }
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        when (classId) {
            2 -> return CarouselViewHolder(
                GenreDynamicView(
                    context, layoutInflater, parent,
                    networkRequest as Function1<*, *>, cacheResponse as FragmentHost
                )
            )
            else -> {
                // Other ids inflate the text layout and leave building the holder to the stored
                // factory, which receives the view and the stored text.
                val view: View = layoutInflater.inflate(R.layout.semi_bold_text_view, parent, false)
                val text = cacheResponse as String
                return (networkRequest as Function2<View, String, *>).invoke(view, text) as RecyclerView.ViewHolder
            }
        }
    }

    fun onInstallReferrerSetupFinished(responseCode: Int) {
        val client = cacheResponse as RequestHandler.Result
        val deferred = networkRequest as CompletableDeferredImpl
        // A response code of 0 is the only one that reads referrer details. Every other code
        // completes with null.
        if (responseCode == 0) {
            var result: InstallReferrerResult? = null
            var details: EmptyStrongMemoryCache? = null
            try {
                details = client.installReferrer
            } catch (e: Exception) {
                e.toString()
            }
            if (details != null) {
                val bundle = details.weakMemoryCache as Bundle
                try {
                    val appStore = Defines.Jsonkey.Google_Play_Store.key
                    // Missing bundle keys give 0 for the timestamps and null for the referrer.
                    val installTimestamp = bundle.getLong("install_begin_timestamp_seconds")
                    val rawReferrer = bundle.getString("install_referrer")
                    val clickTimestamp = bundle.getLong("referrer_click_timestamp_seconds")
                    result = InstallReferrerResult()
                    result.appStore = appStore
                    result.latestInstallTimestamp = installTimestamp
                    result.latestRawReferrer = rawReferrer
                    result.latestClickTimestamp = clickTimestamp
                } catch (e: Exception) {
                    e.toString()
                    result = null
                }
            }
            // The deferred is completed exactly once on every path before cleanup.
            deferred.`makeCompleting$kotlinx_coroutines_core`(result)
        } else {
            deferred.`makeCompleting$kotlinx_coroutines_core`(null)
        }
        client.exifOrientation = 3
        // The service is unbound only if a connection exists, and the field is cleared afterwards
        // so it is not unbound twice.
        val connection = client.source as InstallReferrerClientImpl.InstallReferrerServiceConnection?
        if (connection != null) {
            (client.loadedFrom as Context).unbindService(connection)
            client.source = null
        }
        client.bitmap = null
    }

    override fun onItemSelected(item: Any) {
        when (classId) {
            2 -> return
            else -> return
        }
    }

    @Throws(JSONException::class)
    fun open(empty: JSONStringer.Scope, s: String) {
        val stack = cacheResponse as ArrayList<Any?>
        val isEmpty = stack.isEmpty()
        val out = networkRequest as StringBuilder
        // An empty stack with output already written means a root was already closed. A second
        // root is refused.
        if (isEmpty && out.length > 0) {
            throw JSONException("Nesting problem: multiple top-level roots")
        }
        // The separator is decided against the parent scope before the new scope is pushed.
        beforeValue()
        stack.add(empty)
        out.append(s)
    }

    @Throws(JSONException::class)
    fun peek(): JSONStringer.Scope {
        val stack = cacheResponse as ArrayList<Any?>
        if (stack.isEmpty()) {
            throw JSONException("Nesting problem")
        }
        return stack[stack.size - 1] as JSONStringer.Scope
    }

    fun prune(impl: ContinuationImpl): Any? {
        val continuation = if (impl is `HttpCacheImpl$prune$1` && (impl.label and Int.MIN_VALUE) != 0) {
            impl.label -= Int.MIN_VALUE
            impl
        } else {
            `HttpCacheImpl$prune$1`(this, impl)
        }
        val result = continuation.result
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        when (continuation.label) {
            0 -> {
                ResultKt.throwOnFailure(result)
                try {
                    val job: JobSupport = BuildersKt.async$default(
                        CoroutineScope(networkRequest as ExecutorCoroutineDispatcherImpl),
                        null, `HttpCacheImpl$prune$2`(this, null), 3
                    )
                    continuation.label = 1
                    if (job.awaitInternal(continuation) === suspended) {
                        return suspended
                    }
                } catch (e: Throwable) {
                }
            }
            1 -> try {
                ResultKt.throwOnFailure(result)
            } catch (e: Throwable) {
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    fun setCachedResponse(s: String, s1: String, impl: ContinuationImpl): Any? {
        val continuation =
            if (impl is `HttpCacheImpl$setCachedResponse$1` && (impl.label and Int.MIN_VALUE) != 0) {
                impl.label -= Int.MIN_VALUE
                impl
            } else {
                `HttpCacheImpl$setCachedResponse$1`(this, impl)
            }
        val result = continuation.result
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        when (continuation.label) {
            0 -> {
                ResultKt.throwOnFailure(result)
                try {
                    val job: JobSupport = BuildersKt.async$default(
                        CoroutineScope(networkRequest as ExecutorCoroutineDispatcherImpl),
                        null, `HttpCacheImpl$setCachedResponse$2`(this, s, s1, null), 3
                    )
                    continuation.label = 1
                    if (job.awaitInternal(continuation) === suspended) {
                        return suspended
                    }
                } catch (e: Throwable) {
                }
            }
            1 -> try {
                ResultKt.throwOnFailure(result)
            } catch (e: Throwable) {
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    fun setHttpCacheData(s: String, s1: String) {
        val currentTimeMillis = System.currentTimeMillis()
        // Both values are quote-escaped the same way as in the lookup. Because key is the table's
        // primary key, INSERT OR REPLACE overwrites any earlier row for the same key and refreshes
        // its timestamp.
        val key = s.replace("'", "''")
        val data = s1.replace("'", "''")
        val statement = StringBuilder("INSERT OR REPLACE INTO http_cache (key, timestamp, data) values ('")
            .append(key).append("', ").append(currentTimeMillis)
            .append(", '").append(data).append("');").toString()
        val databaseClient = cacheResponse as Parameters.Builder
        try {
            (databaseClient.entries as SQLiteDatabase).execSQL(statement)
        } catch (e: Throwable) {
        }
    }

    fun string(s: String) {
        val out = networkRequest as StringBuilder
        out.append("\"")
        val length = s.length
        for (i in 0 until length) {
            val c = s[i]
            // The slash is escaped as well as the quote and backslash. Control characters other
            // than the five below are written unescaped.
            if (c == '"' || c == '\\' || c == '/') {
                out.append('\\')
                out.append(c)
            } else if (c == '\t') {
                out.append("\\t")
            } else if (c == '\b') {
                out.append("\\b")
            } else if (c == '\n') {
                out.append("\\n")
            } else if (c == '\r') {
                out.append("\\r")
            } else if (c == '\u000C') {
                out.append("\\f")
            } else {
                out.append(c)
            }
        }
        out.append("\"")
    }

    override fun tail(node: Node, depth: Int) {
        // Text nodes write nothing on the way out. Every other node writes its closing part.
        if (node.nodeName() != "#text") {
            try {
                node.outerHtmlTail(networkRequest as StringBuilder, depth, cacheResponse as OutputSettings)
            } catch (e: IOException) {
                throw HttpException(e)
            }
        }
    }

    override fun toString(): String {
        when (classId) {
            10 -> {
                val out = networkRequest as StringBuilder
                // An empty builder yields "".
                return if (out.length == 0) "" else out.toString()
            }
            else -> return super.toString()
        }
    }

    @Throws(JSONException::class)
    fun value(o1: Any?) {
        // Values are only accepted inside an open array or object.
        if ((cacheResponse as ArrayList<*>).isEmpty()) {
            throw JSONException("Nesting problem")
        }
        // Arrays and objects write themselves back through this stringer, which opens and closes
        // their own scopes.
        if (o1 is JSONArray) {
            o1.writeTo(this)
            return
        }
        if (o1 is JSONObject) {
            o1.writeTo(this)
            return
        }
        beforeValue()
        val out = networkRequest as StringBuilder
        // Null prints as "null" and Booleans as "true" or "false". The NULL sentinel is appended
        // through its own toString.
        if (o1 != null && o1 !is Boolean && o1 !== JSONObject.NULL_SENTINAL) {
            if (o1 is Number) {
                val doubleValue = o1.toDouble()
                val s: String
                // Only a boxed -0.0 matches here, because Double equality keeps -0.0 apart from
                // 0.0.
                if (o1 == -0.0) {
                    s = "-0"
                } else {
                    val longValue = o1.toLong()
                    // Whole numbers drop the fraction: 3.0 gives "3", and 3.5 keeps "3.5". For
                    // 1e20, toLong saturates at 9223372036854775807, whose double differs from
                    // 1e20, so the output is "1.0E20".
                    s = if (doubleValue == longValue.toDouble()) longValue.toString() else o1.toString()
                }
                out.append(s)
            } else {
                string(o1.toString())
            }
        } else {
            out.append(o1)
        }
    }

    constructor(networkRequest: `ConstructorConstructor$8`?, httpClient: EmptyStrongMemoryCache) {
        classId = 8
        this.networkRequest = networkRequest
        this.cacheResponse = httpClient
    }

    constructor(networkRequest: Joiner?, httpClient: EmptyStrongMemoryCache) {
        classId = 5
        this.networkRequest = networkRequest
        this.cacheResponse = httpClient
    }

    constructor(networkRequest: `ConstructorConstructor$3`?, httpClient: EmptyStrongMemoryCache) {
        classId = 6
        this.networkRequest = networkRequest
        this.cacheResponse = httpClient
    }

    constructor(mediaKey: String, decryptionKey: ByteArray) {
        classId = 1
        this.networkRequest = mediaKey
        // The raw key bytes are wrapped as an AES key once, at construction.
        cacheResponse = SecretKeySpec(decryptionKey, "AES")
    }

    constructor(dateTimeDelegate: `Transition$1`, databaseClient: Parameters.Builder) {
        classId = 9
        val database = databaseClient.entries as SQLiteDatabase
        this.networkRequest = dateTimeDelegate
        this.cacheResponse = databaseClient
        var version = 0
        // If the version cannot be read it is treated as 0, so the table creation is attempted
        // again.
        try {
            version = database.version
        } catch (e: Throwable) {
        }
        // The table is created only while the schema version is below 1. Setting version 1
        // afterwards skips this on later openings.
        if (version < 1) {
            try {
                database.execSQL("CREATE TABLE IF NOT EXISTS http_cache(key string primary key, timestamp integer, data string);")
            } catch (e: Throwable) {
            }
            try {
                database.version = 1
            } catch (e: Throwable) {
            }
        }
    }

    constructor(networkRequest: Joiner?, httpClient: EmptyStrongMemoryCache, marker: Byte) {
        classId = 7
        this.networkRequest = networkRequest
        this.cacheResponse = httpClient
    }

    constructor(function: Function1<*, *>?, fragmentHost: FragmentHost) {
        classId = 2
        networkRequest = function
        this.cacheResponse = fragmentHost
    }

    @Throws(IOException::class, JDOMParseException::class)
    fun build(url: URL): Document {
        return build(InputSource(url.toExternalForm()))
    }

    constructor(app: App) {
        classId = 4
        // The dispatcher runs on a single thread, so the clear, prune, get and set jobs started on
        // it never run at the same time.
        val service: ExecutorService = Executors.newSingleThreadExecutor()
        networkRequest = ExecutorCoroutineDispatcherImpl(service)
        // One helper instance is shared by every instance built this way. It is created on the
        // first construction and reused after that.
        if (PostPlayInfoTableHelper.httpCacheInstance == null) {
            PostPlayInfoTableHelper.httpCacheInstance = PostPlayInfoTableHelper(app, "http-cache", null, 1, 6)
        }
        cacheResponse = PostPlayInfoTableHelper.httpCacheInstance as PostPlayInfoTableHelper
    }

    /**
     * Id 15 gets a map. Every other id gets the reference store, which get() reads only under id
     * 13.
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

    constructor() {
        classId = 10
        networkRequest = StringBuilder()
        cacheResponse = ArrayList<Any?>()
    }

    /**
     * Id 16 gets a map. Every other id gets the reference store, which get(kClass, types) reads
     * only under id 14.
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
        // The encoder is created first because coreCharset is looked up from its charset name. The
        // encoder is stored only for the current thread.
        val encoder: CharsetEncoder = cacheResponse.charset.newEncoder()
        cacheResponse.encoderThreadLocal.set(encoder)
        cacheResponse.coreCharset = Entities.CoreCharset.byName(encoder.charset().name())
    }
}
