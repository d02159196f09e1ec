package com.soldavo.android.start

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.soldavo.android.webservices.manager.WebServiceUrlProviderImpl
import com.soldavo.stubserver.StubServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs

/**
 * The device's part of running the app under Robolectric, which does less than a device, and the
 * means to look at and touch what the app shows:
 *
 * - a bound service gets its real binder (Robolectric hands a null one), and a started service is
 *   created and given its start command (Robolectric only records the intent), and destroyed once
 *   it stops itself;
 * - the default network is a validated Wi-Fi network, and each network callback that the app
 *   registers is told that it is available, once, as Android does for a network already up;
 * - the signed platform package "android" is known to the package manager, and storage has free space;
 * - media sessions reach their controllers through a media session service ([MediaSessions]);
 * - a home-screen widget's list is filled from its RemoteViewsService, as the launcher does ([widgetList]);
 * - the app's process is its default one (WorkManager runs work only there), and the manifest's
 *   content providers are created (Picasso's context, androidx.startup's initializers);
 * - each activity that the app starts is created and taken through its lifecycle, as a device's
 *   activity stack would (finished ones are destroyed, the one below resumes, results come back);
 * - the main looper is stepped in bounded slices, with real time passing beside the virtual clock.
 *
 * It signs nobody in, clicks nothing and calls none of the app's classes by itself; the start
 * (Start.kt) and the job tests do that through [click], [type] and the views that the app shows.
 */
class Device {

    companion object {
        /** Starts the stand-in server on a free port and points the app at it (before the app is built). */
        @JvmStatic
        fun startServer(): String {
            StubServer.start(0)
            System.setProperty(WebServiceUrlProviderImpl.LOCAL_SERVER_PROPERTY, StubServer.baseUrl())
            return StubServer.baseUrl()
        }

        @JvmStatic
        fun stopServer() {
            StubServer.stop()
            System.clearProperty(WebServiceUrlProviderImpl.LOCAL_SERVER_PROPERTY)
        }

        const val MEDIA_BROWSER_SERVICE = "android.media.browse.MediaBrowserService"
    }

    val app = RuntimeEnvironment.getApplication()

    /** The activity stack, bottom first. */
    val stack = mutableListOf<ActivityController<out Activity>>()

    /** The services that the device created, by class name. */
    val services = linkedMapOf<String, Service>()

    /** Every activity that the app started, in order (class names). */
    val started = mutableListOf<String>()

    /** Every intent that the app handed on to another app (a page for the browser), in order. */
    val outside = mutableListOf<Intent>()
    /** The system's media sessions (see [MediaSessions]; a test runs [RealMediaController] to use them). */
    val mediaSessions = MediaSessions()

    private val toldCallbacks = mutableSetOf<ConnectivityManager.NetworkCallback>()
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)

    /** Puts the device's part in place. Call once, at the start of a run, before the first screen. */
    fun install(): Device {
        // the media session service: sessions created from now on reach their controllers
        mediaSessions.install()

        // the platform package, signed, for the media service's caller check
        val platform = PackageInfo()
        platform.packageName = "android"
        val signature = Signature(ByteArray(16) { 7 })
        @Suppress("DEPRECATION")
        platform.signatures = arrayOf(signature)
        platform.signingInfo = android.content.pm.SigningInfo().also { shadowOf(it).setSignatures(arrayOf(signature)) }
        platform.applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "android"; uid = 1000 }
        shadowOf(app.packageManager).installPackage(platform)

        // a browser, which opens the web pages that the app hands on
        val browser = ComponentName("com.android.browser", "com.android.browser.BrowserActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, android.content.IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http"); addDataScheme("https")
        })

        // a validated Wi-Fi network is the default network
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // what a Wi-Fi network also holds, and a plain NetworkRequest asks for (else no callback matches it)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED)
        wifi = caps
        @Suppress("DEPRECATION")
        shadowOf(connectivity).setActiveNetworkInfo(
            org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true
            )
        )
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, caps)
        toldCallbacks.addAll(shadowOf(connectivity).networkCallbacks)

        // the device's storage has room (Robolectric reports 0 bytes free): 8 GB free of 16 GB
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 4_000_000, 2_000_000, 2_000_000)

        // the app runs in its default process, named after the package (Robolectric leaves the name
        // unset, and WorkManager then runs no work in this process)
        app.applicationInfo.processName = app.applicationInfo.processName ?: app.packageName
        // the manifest's content providers are created, as when the app's process starts (Robolectric creates none)
        for (info in app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PROVIDERS).providers.orEmpty()) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(info.name) as Class<android.content.ContentProvider>, info.authority)
        }

        // bound services get their real binder: the app's media browser service
        for (info in app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_SERVICES).services.orEmpty()) {
            val bind = Intent(MEDIA_BROWSER_SERVICE).setComponent(ComponentName(app.packageName, info.name))
            val browsers = app.packageManager.queryIntentServices(Intent(MEDIA_BROWSER_SERVICE).setPackage(app.packageName), 0)
            if (browsers.none { it.serviceInfo.name == info.name }) continue
            val service = service(info.name, bind)
            bound.add(info.name)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.component, service.onBind(bind))
        }
        return this
    }

    /**
     * Makes this device a television, as it reports itself: the leanback feature, the TV ui mode,
     * and no touch mode (a remote's D-pad moves the focus). Call before the first screen.
     */
    fun television(): Device {
        shadowOf(app.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK, true)
        shadowOf(app.getSystemService(android.app.UiModeManager::class.java))
            .setCurrentModeType(android.content.res.Configuration.UI_MODE_TYPE_TELEVISION)
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        return this
    }

    private var wifi: NetworkCapabilities? = null

    /** The services that the device bound (they live on while bound, whatever they stop). */
    private val bound = mutableSetOf<String>()

    /** The service of that class, created (once) as a device does on its first start or bind. */
    fun service(className: String, intent: Intent): Service =
        services.getOrPut(className) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(className) as Class<out Service>
            Robolectric.buildService(cls, intent).create().get()
        }

    /** Takes the network away (or gives it back), as a device does when Wi-Fi drops. */
    fun network(up: Boolean) {
        shadowOf(connectivity).setDefaultNetworkActive(up)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork ?: return, wifi)
    }

    /** One bounded slice: real time passes, the main looper runs what is due, the device does its part. */
    fun step(ms: Long = 25) {
        Thread.sleep(ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        deviceWork()
    }

    /** Steps until [until] holds or the deadline passes; true if it held. */
    fun settle(timeoutMs: Long = 20_000, until: () -> Boolean = { false }): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            step()
            if (until()) return true
        }
        return until()
    }

    /** Steps until nothing new has been started for [quietMs]: the app waits for its user. */
    fun idle(quietMs: Long = 2_000, timeoutMs: Long = 30_000) {
        val deadline = System.currentTimeMillis() + timeoutMs
        var count = started.size
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < deadline) {
            step()
            if (started.size != count) {
                count = started.size
                quietSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - quietSince >= quietMs) {
                return
            }
        }
    }

    private fun deviceWork() {
        // a network callback registered since: tell it that the network is up, once
        val callbacks = shadowOf(connectivity).networkCallbacks
        if (!toldCallbacks.containsAll(callbacks) && connectivity.activeNetwork != null) {
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        }
        toldCallbacks.addAll(callbacks)

        // a started service that stopped itself is destroyed (the next start creates it anew)
        for ((name, service) in services.toList()) {
            if (name !in bound && shadowOf(service).isStoppedBySelf) {
                service.onDestroy()
                services.remove(name)
            }
        }

        // started services are created and given their start command
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val component = intent.component ?: app.packageManager.resolveService(intent, 0)?.serviceInfo
                ?.let { ComponentName(it.packageName, it.name) } ?: continue
            if (component.packageName != app.packageName) continue
            val service = service(component.className, intent)
            service.onStartCommand(intent, 0, services.size)
        }

        // started activities join the stack; finished ones leave it
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            open(intent)
        }
        val finished = stack.filter { it.get().isFinishing }
        if (finished.isNotEmpty()) {
            val topFinished = stack.last().get().isFinishing
            for (gone in finished) {
                val below = stack.getOrNull(stack.indexOf(gone) - 1)
                val result = shadowOf(gone.get())
                if (below != null && (result.resultIntent != null || result.resultCode != Activity.RESULT_CANCELED)) {
                    shadowOf(below.get()).receiveResult(gone.get().intent, result.resultCode, result.resultIntent)
                }
                leave(gone, destroy = true)
            }
            if (topFinished) stack.lastOrNull()?.let { bringBack(it) }
        }
    }

    /** Called with each screen just before it is left (covered by another, or destroyed). */
    var beforeLeaving: ((Activity) -> Unit)? = null

    private val resumed = mutableSetOf<ActivityController<out Activity>>()
    private val stopped = mutableSetOf<ActivityController<out Activity>>()

    private fun leave(controller: ActivityController<out Activity>, destroy: Boolean) {
        if (controller in resumed || (destroy && controller in stack && controller !in stopped)) {
            beforeLeaving?.invoke(controller.get())
        }
        if (controller in resumed) {
            controller.pause().stop()
            resumed.remove(controller)
            stopped.add(controller)
        }
        if (destroy) {
            controller.destroy()
            stack.remove(controller)
            stopped.remove(controller)
        }
    }

    private fun bringBack(controller: ActivityController<out Activity>) {
        if (controller in stopped) {
            controller.restart().resume().visible()
            stopped.remove(controller)
            resumed.add(controller)
        }
    }

    /** Starts the activity that [intent] names, as the system would: the screen below is stopped. */
    fun open(intent: Intent): Activity? {
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.let { ComponentName(it.packageName, it.name) } ?: return null
        if (component.packageName != app.packageName) { outside.add(intent); return null }
        started.add(component.className)
        val flags = intent.flags
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            for (old in stack.toList()) { old.get().finish(); leave(old, destroy = true) }
        } else if ((flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 &&
            stack.any { it.get().javaClass.name == component.className && !it.get().isFinishing }) ||
            (flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 &&
                stack.lastOrNull()?.let { it.get().javaClass.name == component.className && !it.get().isFinishing } == true)) {
            while (stack.last().get().javaClass.name != component.className || stack.last().get().isFinishing) {
                val old = stack.last()
                old.get().finish()
                leave(old, destroy = true)
            }
            val same = stack.last()
            val launchMode = app.packageManager.getActivityInfo(component, 0).launchMode
            if (flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 || launchMode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE) {
                bringBack(same)
                same.newIntent(intent)
                return same.get()
            }
            // a standard activity cleared to the top is finished and made anew, as Android does
            same.get().finish()
            leave(same, destroy = true)
        }
        stack.lastOrNull()?.let { leave(it, destroy = false) }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.className) as Class<out Activity>
        val controller = Robolectric.buildActivity(cls, intent.setComponent(component))
        stack.add(controller)
        controller.create()
        if (!controller.get().isFinishing) {
            controller.start().postCreate(null).resume().visible().windowFocusChanged(true)
            resumed.add(controller)
        }
        return controller.get()
    }

    /** The activity on top of the stack. */
    val top: Activity? get() = stack.lastOrNull()?.get()

    /** The windows of [activity] (the top one by default): its own, then its dialogs and pop-ups. */
    fun windows(activity: Activity? = top): List<View> {
        activity ?: return emptyList()
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val views = (field.get(instance) as List<View>).toList()
        val decor = activity.window.decorView
        return listOf(decor) + views.filter { it !== decor && it.isShown && activityOf(it.context) === activity }
    }

    private fun activityOf(context: android.content.Context?): Activity? {
        var c = context
        while (c is android.content.ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    /** The texts that the screen shows, views and Compose nodes, in drawing order. */
    fun texts(activity: Activity? = top): List<String> {
        val out = mutableListOf<String>()
        for (root in windows(activity)) collect(root, out)
        return out
    }

    private fun collect(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView) {
            val text = view.text?.toString().orEmpty().ifEmpty { if (view is EditText) view.hint?.toString().orEmpty() else "" }
            if (text.isNotBlank()) out.add(text.trim())
        }
        if (view is ViewRootForTest) {
            semantics(view).forEach { node ->
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { t: AnnotatedString -> if (t.text.isNotBlank()) out.add(t.text.trim()) }
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotBlank()) out.add(it.text.trim()) }
            }
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    private fun semantics(root: ViewRootForTest): List<SemanticsNode> {
        // Compose lays out what changed when the view draws, which Robolectric never does by itself
        root.measureAndLayoutForTest()
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out.add(node); node.children.forEach { walk(it) } }
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    /** The shown view whose text (or content description) is [text], in the topmost window that shows it (where a tap lands). */
    fun view(text: String): View? = windows().asReversed().firstNotNullOfOrNull { find(it, text) }

    private fun find(view: View, text: String): View? {
        if (!view.isShown) return null
        if ((view is TextView && view.text?.toString()?.trim() == text) || view.contentDescription?.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The shown view with that id, in any window. */
    fun <T : View> view(id: Int): T? = windows().firstNotNullOfOrNull { root ->
        fun findId(v: View): View? {
            if (!v.isShown) return null
            if (v.id == id) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) findId(v.getChildAt(i))?.let { return it }
            return null
        }
        @Suppress("UNCHECKED_CAST")
        findId(root) as T?
    }

    /**
     * Clicks what shows [text]: the view (or its nearest clickable parent), or the Compose node
     * that holds the text (or its nearest clickable parent), in the topmost window that shows it
     * (a dialog before the screen under it, as a tap finds it), once something shows it: a user
     * waits for the button, and taps it once. Returns false if nothing shows it within [timeoutMs].
     */
    fun click(text: String, timeoutMs: Long = 20_000): Boolean {
        var done: Boolean? = null
        settle(timeoutMs) { done = clickNow(text); done != null }
        return done == true
    }

    /** Clicks [text], then waits for the window (a dialog or a sheet) that the click opens. */
    fun clickForDialog(text: String): Boolean {
        val before = windows().size
        return click(text) && settle { windows().size > before }
    }

    private fun clickNow(text: String): Boolean? {
        for (root in windows().asReversed()) {
            // a title that reads like a button (a dialog's) is passed over for the button itself
            val shown = mutableListOf<View>().also { findAll(root, text, it) }
            (shown.firstOrNull { clickable(it) != null } ?: shown.firstOrNull())?.let { return click(it) }
            if (root !is ViewGroup) continue
            for (compose in composeRoots(root)) {
                val node = semantics(compose).firstOrNull { n ->
                    n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.trim() == text } == true ||
                        n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true
                } ?: continue
                var target: SemanticsNode? = node
                while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
                val action = target?.config?.getOrNull(SemanticsActions.OnClick)?.action ?: continue
                action.invoke()
                step()
                return true
            }
        }
        return null
    }

    private fun findAll(view: View, text: String, out: MutableList<View>) {
        if (!view.isShown) return
        if ((view is TextView && view.text?.toString()?.trim() == text) || view.contentDescription?.toString() == text) out.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) findAll(view.getChildAt(i), text, out)
    }

    private fun clickable(view: View): View? {
        var target: View? = view
        while (target != null && !target.isClickable) target = target.parent as? View
        return target
    }

    /** Clicks the view, or its nearest clickable parent, as a tap would. */
    fun click(view: View): Boolean {
        val done = (clickable(view) ?: view).performClick()
        step()
        return done
    }

    /** Taps [view] at ([x], [y]) in its own coordinates: a touch down, then up. */
    fun tap(view: View, x: Float, y: Float) {
        val time = android.os.SystemClock.uptimeMillis()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
            val event = android.view.MotionEvent.obtain(time, time, action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        step()
    }

    /** Types [text] into the field with that id (or the Compose text field labelled so). */
    fun type(id: Int, text: String) {
        val field = view<EditText>(id) ?: throw AssertionError("no field ${app.resources.getResourceEntryName(id)} on ${top?.javaClass?.simpleName}: ${texts()}")
        type(field, text)
    }

    /** The shown text field whose hint is [hint], in any window (dialogs' fields often have no id). */
    fun field(hint: String): EditText? = windows().firstNotNullOfOrNull { root ->
        fun findHint(v: View): EditText? {
            if (!v.isShown) return null
            if (v is EditText && v.hint?.toString() == hint) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) findHint(v.getChildAt(i))?.let { return it }
            return null
        }
        findHint(root)
    }

    /** Types [text] into [field]; with [done], then presses the keyboard's action key (Done, Go, ...). */
    fun type(field: EditText, text: String, done: Boolean = false) {
        field.requestFocus()
        field.setText(text)
        if (done) field.onEditorAction(field.imeOptions and android.view.inputmethod.EditorInfo.IME_MASK_ACTION)
        step()
    }

    /** Types [text] into the field that has the focus, as a keyboard does, and presses its action key (Done, Next). */
    fun typeAndDone(text: String) {
        val field = windows().firstNotNullOfOrNull { it.findFocus() as? EditText }
            ?: throw AssertionError("no focused field on ${top?.javaClass?.simpleName}: ${texts()}")
        field.setText(text)
        step()
        val action = field.imeOptions and android.view.inputmethod.EditorInfo.IME_MASK_ACTION
        field.onEditorAction(if (action == 0 || action == android.view.inputmethod.EditorInfo.IME_ACTION_UNSPECIFIED) android.view.inputmethod.EditorInfo.IME_ACTION_DONE else action)
        step()
    }

    /** Types into the Compose text field whose label or current text is [label]. */
    fun typeInto(label: String, text: String): Boolean {
        for (root in windows()) {
            if (root !is ViewGroup) continue
            for (compose in composeRoots(root)) {
                // a Material field's label or placeholder lies a level or two below the field's node
                fun shows(n: SemanticsNode): Boolean =
                    n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true || n.children.any { shows(it) }
                val node = semantics(compose).firstOrNull { n ->
                    n.config.getOrNull(SemanticsActions.SetText) != null &&
                        (n.config.getOrNull(SemanticsProperties.EditableText)?.text == label || shows(n))
                } ?: continue
                node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
                step()
                return true
            }
        }
        return false
    }

    private fun composeRoots(view: View): List<ViewRootForTest> {
        val out = mutableListOf<ViewRootForTest>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is ViewRootForTest) out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    /**
     * Fills a home-screen widget's collection [list] from the RemoteViewsService that [service]
     * names, as the launcher does (Robolectric binds no widget service): the service's factory
     * gives the rows, which the list shows, so that a tap on a row's view that takes a fill-in sends
     * the list's template with that fill-in.
     */
    fun widgetList(list: android.widget.AbsListView, service: Intent) {
        val factory = (service(service.component!!.className, service) as android.widget.RemoteViewsService).onGetViewFactory(service)
        factory.onCreate()
        factory.onDataSetChanged()
        // the host marks each row as a collection's child, which lets its fill-in intents apply (a hidden call)
        val child = android.widget.RemoteViews::class.java.getField("FLAG_WIDGET_IS_COLLECTION_CHILD").getInt(null)
        val addFlags = android.widget.RemoteViews::class.java.getMethod("addFlags", Int::class.javaPrimitiveType)
        val rows = (0 until factory.count).mapNotNull { factory.getViewAt(it)?.also { row -> addFlags.invoke(row, child) }?.apply(app, list) }
        list.adapter = object : android.widget.BaseAdapter() {
            override fun getCount() = rows.size
            override fun getItem(position: Int) = rows[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?) = rows[position]
        }
        val root = list.rootView
        root.measure(View.MeasureSpec.makeMeasureSpec(app.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(app.resources.displayMetrics.heightPixels / 2, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
    }

    /**
     * Answers the system's permission prompt that the top screen asked for last, as its user would
     * (allow or deny), and hands the answer to the screen. Returns false if it asked for none.
     */
    fun answerPermissions(allow: Boolean): Boolean {
        val activity = top ?: return false
        val request = shadowOf(activity).lastRequestedPermission ?: return false
        if (allow) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = if (allow) android.content.pm.PackageManager.PERMISSION_GRANTED else android.content.pm.PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        step()
        return true
    }

    /**
     * Presses a key of a TV remote (D-pad, centre) on the top window, down then up. A D-pad key that
     * no view takes moves the focus, as the system's view root does (Robolectric leaves that out).
     */
    fun key(code: Int) {
        val root = windows().lastOrNull() ?: return
        val down = android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code)
        val handled = if (root === top?.window?.decorView) top!!.dispatchKeyEvent(down) else root.dispatchKeyEvent(down)
        val direction = when (code) {
            android.view.KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
            else -> 0
        }
        if (!handled && direction != 0) {
            val focused = root.findFocus()
            val next = focused?.focusSearch(direction)
            if (next != null && next !== focused) next.requestFocus(direction) else if (focused == null) root.restoreDefaultFocus()
        }
        val up = android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code)
        if (root === top?.window?.decorView) top!!.dispatchKeyEvent(up) else root.dispatchKeyEvent(up)
        step()
    }

    /**
     * Swipes the screen's list (the tallest shown view that scrolls down, in the topmost window
     * that has one) half a screen at a time, as a user looking for [text] does, until a view shows
     * it or the list scrolls no further. Returns whether it shows.
     */
    fun scrollTo(text: String, maxSwipes: Int = 40): Boolean {
        repeat(maxSwipes) {
            if (view(text) != null) return true
            val list = windows().asReversed().firstNotNullOfOrNull { root ->
                val out = mutableListOf<View>()
                fun walk(v: View) {
                    if (!v.isShown) return
                    if (v.canScrollVertically(1)) out.add(v)
                    if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
                }
                walk(root)
                out.maxByOrNull { it.height }
            } ?: return false
            list.scrollBy(0, maxOf(list.height / 2, 1))
            step()
        }
        return view(text) != null
    }

    /** Presses Back on the top screen (or its dialog). */
    fun back() {
        val activity = top
        @Suppress("DEPRECATION")
        if (activity is androidx.activity.ComponentActivity) activity.onBackPressedDispatcher.onBackPressed() else activity?.onBackPressed()
        step()
    }

    /**
     * Saves a picture of what shows (the top activity's window, then dialogs over it, centred) as
     * a PNG under [dir]. Needs Robolectric's native graphics mode.
     */
    fun picture(name: String, dir: File = File("target/screens"), activity: Activity? = top): File {
        val roots = windows(activity)
        val base = roots.firstOrNull() ?: throw AssertionError("nothing shows")
        val width = maxOf(base.width, 1)
        val height = maxOf(base.height, 1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        for (root in roots) {
            val save = canvas.save()
            if (root !== base) canvas.translate((width - root.width) / 2f, (height - root.height) / 2f)
            root.draw(canvas)
            canvas.restoreToCount(save)
        }
        dir.mkdirs()
        val file = File(dir, "$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
