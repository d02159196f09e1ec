/*
 * Borrows one item of a title on the leanback detail screen and reports the result to an
 * EpisodeDetailView and to the parent title-details controller. borrowContent sends the borrow
 * request on an IO coroutine, refreshes the title's lending attributes and picks the borrowed
 * Content. onBorrowSuccessful then reloads that Content through findBorrowError before it notifies
 * the view. Failures of the borrow request itself go through handleFailureWithAction, which falls
 * back to a generic message and calls back on the main dispatcher. title and contentIndex must
 * point at an existing entry of title.contents, or the borrow ends in the generic error.
 */
package com.soldavo.android.controller.leanback

import com.soldavo.android.R
import com.soldavo.android.bean.BorrowResponse
import com.soldavo.android.bean.BorrowedTitle
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Title
import com.soldavo.android.util.findContent
import com.soldavo.android.util.isBorrowed
import com.soldavo.android.util.refreshTitleLendingAttributes
import com.soldavo.android.view.leanback.EpisodeDetailView
import com.soldavo.android.service.Framework
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.GraphQLResponseMapper
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.manager.Query
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.util.Date
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class LeanbackEpisodeControllerImpl : LeanbackEpisodeController {

    override var leanbackTitleDetailsController: LeanbackTitleDetailsController? = null
    override var callback: EpisodeDetailView? = null
    /**
     * Index into title.contents. It selects the id sent in the borrow request and is also passed
     * to onEpisodeBorrowed.
     */
    override var contentIndex = 0

    var title: Title = Title()
    /**
     * Read by isEpisodeBorrowed and getFormattedDueDate. borrowContent works on a local of the
     * same name and never assigns this field.
     */
    var content: Content? = null
    val dateFormat: DateFormat = DateFormat.getDateInstance()
    val framework: Framework = Framework.instance
    val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()
    val webService: WebServiceImpl = framework.webService

    override fun isEpisodeBorrowed(): Boolean {
        // Copied to a local so the null checks below smart-cast the mutable property.
        val content = content
        val record = content?.circRecord
        // A due date exactly equal to now still counts as borrowed, because only a due date
        // strictly before now fails.
        return content != null
                && content.isBorrowed
                && record != null
                && !record.due.before(Date())
    }

    /**
     * The due-date line shown for a borrowed episode, e.g. "Returns Jan 5, 2027"; only the label
     * when the content has no circulation record.
     */
    fun getFormattedDueDate(): String =
        Framework.getString(R.string.returns_label) + " " + (content?.circRecord?.due?.let { dateFormat.format(it) } ?: "")

    fun borrowContent() {
        // The network call and the lending refresh run on an IO dispatcher, so the main thread is
        // not blocked.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val user = Framework.instance.user
                // An out-of-range contentIndex throws here. The catch below turns that into the
                // generic failure.
                val response = webService.borrowContentForUser(
                    patronId = user.patronId,
                    circulationId = title.contents[contentIndex].id.toLong(),
                    userId = user.userId
                )
                if (response is OkWithDataResponse<*>) {
                    // Runs before the lookup below, which reads the same title.
                    refreshTitleLendingAttributes(title)
                    var content: Content?
                    if (title.kindName === KindName.TELEVISION) {
                        content =
                            findContent(title, title.contents[contentIndex].id.toLong())
                    } else {
                        content = title.contents[0]
                    }
                    // A missing content is turned into an exception so it reaches the same
                    // generic-error path as the other failures.
                    if (content == null) {
                        throw Exception()
                    }
                    // onBorrowSuccessful suspends, so it needs a coroutine. It moves between the
                    // IO and main dispatchers itself.
                    CoroutineScope(Dispatchers.Main).launch {
                        val message = (response.data as BorrowResponse).message
                        onBorrowSuccessful(content, message)
                    }
                } else if (response is ErrorResponse) {
                    // A server error that carries a non-blank message is shown as sent. A blank
                    // message falls back to the generic text.
                    handleFailureWithAction(response) {
                        onBorrowFailed(it.error)
                    }
                } else {
                    // Any other Response type counts as a failure.
                    throw Exception()
                }
            } catch (t: Throwable) {
                // Passing null forces the generic message.
                handleFailureWithAction(null) {
                    onBorrowFailed(it.error)
                }
            }
        }
    }

    fun onBorrowFailed(errorMessage: String?) {
        // If either the view or the parent controller is missing, the failure is dropped and
        // nothing is shown.
        if (callback == null || leanbackTitleDetailsController == null) return
        callback?.onEpisodeBorrowFailed(
            if (errorMessage.isNullOrEmpty()) {
                callback!!.getStringFromResourceId(R.string.generic_error)
            } else {
                errorMessage
            }
        )
    }

    /**
     * findBorrowError runs on IO because it makes a blocking HTTP call. A null result means
     * success, and then the view is told first and the parent controller second.
     */
    suspend fun onBorrowSuccessful(content: Content, message: String) {
        val borrowError = withContext(Dispatchers.IO) { findBorrowError(content) }
        withContext(Dispatchers.Main) {
            if (borrowError != null) {
                callback?.onEpisodeBorrowFailed(borrowError)
            } else {
                callback?.onEpisodeBorrowSuccessful(message)
                leanbackTitleDetailsController?.onEpisodeBorrowed(
                    content,
                    contentIndex
                )
            }
        }
    }

    private suspend fun handleFailureWithAction(
        response: ErrorResponse?,
        callback: (com.soldavo.android.bean.ErrorResponse) -> Unit
    ) {
        // The throw/catch acts as a branch. For example, a missing response or an errorMessage of
        // "  " both yield generic_error with ErrorResponseAction.NONE.
        val result: com.soldavo.android.bean.ErrorResponse = try {
            if (response != null && !response.errorMessage.isNullOrBlank()) {
                com.soldavo.android.bean.ErrorResponse(response.errorMessage, response.errorResponseAction)
            } else {
                throw Exception()
            }
        } catch (t: Throwable) {
            com.soldavo.android.bean.ErrorResponse(
                frameworkService.getString(R.string.generic_error),
                ErrorResponseAction.NONE
            )
        }
        // The callback always runs on the main dispatcher, whatever dispatcher the caller uses.
        withContext(Dispatchers.Main) {
            callback(result)
        }
    }

    // Reloads the borrowed episode from the currently borrowed titles; returns an error message on failure.
    private fun findBorrowError(content: Content): String? {
        try {
            val graphQLWebService: GraphQLWebServiceImpl = webService.graphQLWebService
            // Any exception while building or sending the request becomes a plain ErrorResponse.
            // The check below maps that to the generic error.
            val response: Response = try {
                val httpClient = graphQLWebService.httpClient
                val url = graphQLWebService.url
                val queryParameters = Query.ObjectQueryParameter()
                val criteria = Query.ObjectQueryParameter()
                QueryBuilder.addPagination(criteria, 1, Int.MAX_VALUE)
                queryParameters.keyValues["criteria"] = criteria
                // The selection set includes each episode's circulation fields, which the loop
                // below copies into the content.
                val query = GraphQLWebServiceImpl.wrapQuery(
                    listOf(
                        Query.QueryBlock(
                            "currentlyBorrowed",
                            queryParameters,
                            "id bingePassType kind { id name } episodes { id seconds title mediaKey circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } } seconds title mediaKey artKey chapters { id title start duration } circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } primaryArtist { name } mediaType fixedLayout readAlong childrens demo parentalAdvisory issueNumberDescription licenseType seconds status playbackPosition { percentComplete } year manga traditionalManga tracks { id mediaKey name seconds } bundledContent { id } overlay { backColor foreColor id name }"
                        )
                    ).joinToString(" ") { it.toString() }
                )
                httpClient.execute(
                    Request(
                        method = Method.POST,
                        url = url,
                        headers = graphQLWebService.defaultHeaders,
                        jsonBody = query,
                        useAuthToken = true,
                        responseParser = GraphQLResponseMapper(graphQLWebService, 2)
                    )
                )
            } catch (t: Throwable) {
                ErrorResponse()
            }
            if (response !is OkWithDataResponse<*>) {
                return Framework.getString(R.string.generic_error)
            }
            @Suppress("UNCHECKED_CAST")
            val borrowedTitles: List<BorrowedTitle> = response.data as List<BorrowedTitle>
            for (title in borrowedTitles) {
                // A null titleId skips every title. The method then falls through to return null,
                // which counts as success, and content stays unchanged.
                if (content.titleId == null || title.contentId != content.titleId) {
                    continue
                }
                for (episode in title.episodes) {
                    // Overwrites fields on the same Content object that onBorrowSuccessful later
                    // passes to onEpisodeBorrowed.
                    if (episode.contentId == content.id) {
                        content.id = episode.contentId
                        content.title = episode.title
                        content.mediaKey = episode.mediaKey
                        content.circRecord = episode.circRecord
                        return null
                    }
                }
                // Only the first title with a matching id is searched. If none of its episodes
                // match, the search stops and the result is success.
                break
            }
        } catch (t: Throwable) {
            return Framework.getString(R.string.generic_error)
        }
        // Reached when nothing matched. The borrow is treated as successful.
        return null
    }
}
