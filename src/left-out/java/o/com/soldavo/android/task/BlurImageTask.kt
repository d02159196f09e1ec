/*
 * Runs one of four background jobs, chosen by the classId that each constructor sets, and delivers
 * the result in onPostExecute. The jobs are: cropping and blurring a bitmap for a view background,
 * finding an enabled kind by id together with the audience set by kids mode, searching libraries
 * by name, and loading one library by id. The src and softReference fields carry each mode's input
 * and target. Views are held through SoftReference, so when the view has been collected the result
 * is dropped. Failures inside doInBackground mostly come back as null rather than as exceptions.
 */
package o.com.soldavo.android.task

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Pair
import android.view.View
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.Library
import com.soldavo.android.controller.leanback.LeanbackBrowseControllerImpl
import com.soldavo.android.ui.SettingsView
import com.soldavo.android.ui.fragment.SettingsFragment
import com.soldavo.android.util.blurBitmap
import java.lang.ref.SoftReference
import o.com.soldavo.android.bean.graphql.Audience
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.task.v2.CoroutineCompatTask
import o.com.soldavo.android.webservices.ErrorResponse
import o.com.soldavo.android.webservices.Method
import o.com.soldavo.android.webservices.OkWithDataResponse
import o.com.soldavo.android.webservices.Request
import o.com.soldavo.android.webservices.Response
import o.com.soldavo.android.webservices.manager.RestWebServiceImpl
import o.com.soldavo.android.webservices.manager.`RestWebServiceImpl$$ExternalSyntheticLambda9`
import o.com.soldavo.android.webservices.manager.WebServiceImpl
import kotlin.collections.mapOf

class BlurImageTask : CoroutineCompatTask {
    // Selects which of the merged tasks this instance performs.
    val classId: Int
    /**
     * Input for each mode: the bitmap (0), the rows callback (1), the search string (2) or the
     * library id (3); softReference holds the view, kind id or settings screen.
     */
    val src: Any?
    val softReference: Any?

    override fun onPostExecute(obj: Any?) {
        // Only assigned in mode 1.
        val pair: Pair<Kind?, Audience>
        when (classId) {
            0 -> {
                // The bitmap is null when cropping or blurring threw in doInBackground.
                val bitmap = obj as Bitmap?
                val imageView = (softReference as SoftReference<*>).get() as View?
                if (imageView != null && bitmap != null) {
                    // The background changes only when the view is still reachable and a bitmap
                    // was produced; otherwise the old background stays.
                    imageView.setBackground(BitmapDrawable(imageView.getResources(), bitmap))
                }
            }
            1 -> {
                pair = obj as Pair<Kind?, Audience>
                // The first element is null when the enabled-kinds call did not return OK or no
                // kind matched the id, and the callback then gets an empty failure message.
                if (pair.first != null) {
                    (src as LeanbackBrowseControllerImpl.LoadRowsCallback)?.onSuccess(
                        pair
                    )
                } else {
                    (src as LeanbackBrowseControllerImpl.LoadRowsCallback)?.onFailure("")
                }
            }
            2 -> {
                val list = obj as List<Library?>?
                val settingsView = (softReference as SoftReference<*>).get() as SettingsView?
                if (settingsView != null && settingsView.getActivity() != null) {
                    settingsView.onSearchResultsLoaded(list)
                }
            }
            else -> {
                // Mode 3 and any other classId value.
                val library = obj as Library?
                val settingsView = (softReference as SoftReference<*>).get() as SettingsView?
                if (settingsView != null && settingsView.getActivity() != null) {
                    settingsView.onLibraryLoaded(library)
                }
            }
        }
    }

    override fun doInBackground(): Any? {
        when (classId) {
            0 -> {
                return try {
                    val bitmap: Bitmap = src as Bitmap
                    // For example, an 800x600 bitmap gives x = 100 and y = 75.
                    val x: Int = Math.floor(bitmap.getWidth() / 8.0).toInt()
                    val y: Int = Math.floor(bitmap.getHeight() / 8.0).toInt()
                    // Cuts a region x wide and y tall starting at (x, y), one eighth of each side;
                    // 800x600 yields the 100x75 area at (100, 75). A bitmap narrower or shorter
                    // than 8 pixels gives a zero size, which createBitmap rejects.
                    val src = Bitmap.createBitmap(bitmap, x, y, x, y)
                    blurBitmap(src, 40, "#99000000")
                } catch (e: Throwable) {
                    // Any failure yields null, and onPostExecute then leaves the background
                    // untouched.
                    null
                }
            }
            1 -> {
                val framework: Framework = Framework.instance
                val isKidsModeEnabled: Boolean = framework.userPreferencesDataStore
                    .internalGetBooleanValueForColumn("kids_mode")
                // Audience.CHILDREN when the kids_mode preference is true, otherwise Audience.ALL.
                val audience = if (isKidsModeEnabled) Audience.CHILDREN else Audience.ALL
                // In this mode softReference holds the kind id, not a reference.
                val kindId = softReference as Long?
                val kinds = ((framework.webService.getEnabledKinds() as? OkWithDataResponse<*>)
                    ?: return Pair(null, audience)).data as List<*>
                // The first kind whose id equals kindId wins; matchingKind stays null if none
                // does.
                var matchingKind: Kind? = null
                for (item in kinds) {
                    val kind = item as Kind
                    if (kind.id == kindId) {
                        matchingKind = kind
                        break
                    }
                }
                return Pair(matchingKind, audience)
            }
            2 -> {
                return try {
                    val webServiceImpl: WebServiceImpl = Framework.instance.webService
                    // The search string goes both into the query parameter and into the
                    // "LIBRARIES-<name>-50" string given to Request, with the limit fixed at 50.
                    val name = src as String
                    val restWebService: RestWebServiceImpl = webServiceImpl.restWebService
                    val response: Response = try {
                        // Sends a GET to libraries/autocomplete under the provider's base URL,
                        // with query, limit 50 and includePatronDemo false.
                        restWebService.httpClient.execute(
                            Request(
                                Method.GET,
                                "${restWebService.urlProvider.`val$exceptionMessage`}/libraries/autocomplete",
                                null,
                                mapOf(
                                    kotlin.Pair("query", name),
                                    kotlin.Pair("limit", 50.toString()),
                                    kotlin.Pair("includePatronDemo", "false")
                                ),
                                null,
                                false,
                                "LIBRARIES-$name-50",
                                false,
                                0,
                                null,
                                `RestWebServiceImpl$$ExternalSyntheticLambda9`(restWebService, 0),
                                null
                            )
                        )
                    } catch (e: Throwable) {
                        // A request that throws becomes an ErrorResponse; any response that is not
                        // an OkWithDataResponse then fails the cast below, and the outer catch
                        // returns null.
                        ErrorResponse()
                    }
                    (response as OkWithDataResponse<*>).data as List<*>?
                } catch (e: Throwable) {
                    // The null is passed on to onSearchResultsLoaded as is.
                    null
                }
            }
            else -> {
                return try {
                    // The same pattern applies: a non-OK response or a thrown call gives null for
                    // onLibraryLoaded.
                    val libraryId = src as Long?
                    (Framework.instance.webService.getLibrary(libraryId) as OkWithDataResponse<*>)
                        .data as Library?
                } catch (e: Throwable) {
                    null
                }
            }
        }
    }

    /**
     * Mode 1 holds the callback directly, not softly, and stores the kind id in softReference.
     */
    constructor(
        loadPopularTitlesCallback: LeanbackBrowseControllerImpl.LoadRowsCallback?,
        kindId: Long?
    ) {
        classId = 1
        src = loadPopularTitlesCallback
        softReference = kindId
    }

    /**
     * Mode 0 holds the view only softly, so the task does not keep it alive.
     */
    constructor(view: View?, src: Bitmap) {
        classId = 0
        this.src = src
        softReference = SoftReference<View>(view)
    }

    constructor(settingsView: SettingsView?, query: String?) {
        classId = 2
        softReference = SoftReference(settingsView)
        src = query
    }

    constructor(settingsFragment: SettingsFragment?, libraryId: Long?) {
        classId = 3
        softReference = SoftReference(settingsFragment)
        src = libraryId
    }
}
