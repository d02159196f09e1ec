/*
 * Borrows one title from a series screen and reports the outcome through the controller's
 * callback. Television series, and provisional patrons asking for an EST-licensed title, are
 * refused before any borrow request is sent. Otherwise the borrow call is made, and if it returns
 * data the full title is fetched through the GraphQL client. With both results it works out a
 * tutorial type and builds a borrowed copy of the list item. It then logs analytics, notifies the
 * callback and refreshes audiobook or music widgets on the main dispatcher. Every other outcome,
 * including any error thrown along the way, ends in the controller's failure handler.
 */
package com.soldavo.android.controller

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import com.soldavo.android.R
import com.soldavo.android.analytics.eventmodels.ValueListItem
import com.soldavo.android.bean.BorrowResponse
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.SeriesTitleListItem
import com.soldavo.android.bean.Title
import com.soldavo.android.ui.appwidget.AudiobookPlayerAppWidgetProvider
import com.soldavo.android.ui.appwidget.MusicPlayerAppWidgetProvider
import com.soldavo.android.util.getTutorialType
import com.soldavo.android.util.refreshTitleLendingAttributes
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.GraphQLResponseMapper
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.di.koin.Koin

class BorrowTitleCoroutine(private val controller: BrowseSeriesControllerImpl, private val seriesTitle: SeriesTitleListItem) {
    suspend fun run() {
        try {
            // kindName is read from the controller, not from the title being borrowed.
            val kindName = controller.kindName
            val webService = controller.webService

            if (kindName == KindName.TELEVISION) {
                // Television titles take the failure path below
                throw Exception()
            }

            val user = controller.framework.user
            // Only provisional patrons are checked here. For them an EST license is refused
            // without calling the borrow service, while other licenses go on to borrow as usual.
            if (user.isProvisionalPatron) {
                if (seriesTitle.licenseType === LicenseType.EST) {
                    // The library card URL is fetched on the caller's context, so the main-thread
                    // block below only passes it along.
                    val libraryCardUrl = controller.fetchLibraryCardUrl()

                    // The launched scope is not awaited, so run returns before the failure
                    // callback fires.
                    CoroutineScope(Dispatchers.Main).launch {
                        controller.callback?.onBorrowFailed(
                            seriesTitle,
                            ErrorResponse(
                                "",
                                ErrorResponseAction.PROVISIONAL_PATRON_EST_ACTION_NOT_ALLOWED
                            ),
                            libraryCardUrl
                        )
                    }

                    return
                }
            }

            val response = webService.borrowContentForUser(seriesTitle.titleId, user.patronId, user.userId)

            // A response that is not a data response goes to the failure handler. The handler's
            // resolved error reaches onBorrowFailed with an empty library card URL.
            if (response !is OkWithDataResponse<*>) {
                controller.handleFailureWithAction(response) {
                    controller.callback?.onBorrowFailed(seriesTitle, it, "")
                }
                return
            }

            val titleId = seriesTitle.titleId
            // This cast requires the controller's web service to be a WebServiceImpl. Otherwise
            // the ClassCastException is caught by the outer handler and the borrow is reported as
            // failed.
            val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
            // The title query is sent straight through the GraphQL client's HTTP client as an
            // authenticated POST and parsed by a GraphQLResponseMapper.
            var titleResponse: Response = try {
                graphQLWebService.httpClient.execute(
                    Request(
                        method = Method.POST,
                        url = graphQLWebService.url,
                        headers = graphQLWebService.defaultHeaders,
                        jsonBody = Koin.wrapQuery(QueryBuilder.queryForTitle(titleId)),
                        useAuthToken = true,
                        responseParser = GraphQLResponseMapper(graphQLWebService, 6)
                    )
                )
            } catch (e: Throwable) {
                // A thrown error becomes a webservices ErrorResponse. That is not a data response,
                // so control falls through to the failure handler at the end.
                com.soldavo.android.webservices.ErrorResponse()
            }
            if (titleResponse is OkWithDataResponse<*>) {
                val title = titleResponse.data as Title
                val tutorialType =
                    getTutorialType(response.data as BorrowResponse, title)
                // Runs before isPlaybackStarted and the analytics below read the title.
                refreshTitleLendingAttributes(title)

                // The status is fixed to BORROWED here, not taken from the fetched title.
                val lendingStatus = LendingStatus.BORROWED
                // The copy keeps the title name; its availability text becomes the borrowed label.
                var series = seriesTitle.copy(
                    availabilityText = Framework.getString(lendingStatus.getStringId()),
                    lendingStatus = lendingStatus,
                    playbackStarted = controller.isPlaybackStarted(title)
                )

                // The callback and widget work run on Main. Exceptions thrown inside this launched
                // block are outside the surrounding try.
                CoroutineScope(Dispatchers.Main).launch {
                    controller.marketingAnalyticsService.logContentBorrowed()

                    val businessAnalyticsService = controller.businessAnalyticsService
                    businessAnalyticsService.onConversionAppEvent(
                        "borrow_successful",
                        businessAnalyticsService.jsonUtil.toJson(
                            ValueListItem(
                                type = "title",
                                id = title.id.toLong().toString(),
                                circId = if ((title.contents[0] as Content).circRecord != null)
                                    (title.contents[0] as Content).circRecord?.circId?.toString()
                                else
                                    null,
                            )
                        ),
                        BusinessAnalyticsServiceImpl.createViewEventNameAndId(
                            BusinessAnalyticsViewName.BROWSE_SERIES,
                            controller.series.id.toString()
                        )
                    )

                    // For EST licenses only, an extra flex event is logged on top of the
                    // conversion event.
                    if (seriesTitle.licenseType == LicenseType.EST) {
                        controller.launchDarklyAnalytics.logGenericCustomWithEventName("flex_borrow_successful")
                    }

                    // The callback receives the updated copy, not the original seriesTitle.
                    controller.callback?.onBorrowSuccessful(series, tutorialType)

                    // Only audiobook and music titles have widgets to refresh; other kinds stop
                    // after the callback.
                    if (title.kindName == KindName.AUDIOBOOK || title.kindName == KindName.MUSIC) {
                        val context = Framework.applicationContext
                        val appWidgetManager = AppWidgetManager.getInstance(context)
                        // Inside this branch any kind other than AUDIOBOOK is MUSIC, so the else
                        // targets the music widget provider.
                        var appWidgetIds: IntArray? =
                            if (title.kindName == KindName.AUDIOBOOK) {
                                appWidgetManager.getAppWidgetIds(
                                    ComponentName(
                                        context.packageName,
                                        AudiobookPlayerAppWidgetProvider::class.java.name
                                    )
                                )
                            } else {
                                appWidgetManager.getAppWidgetIds(
                                    ComponentName(
                                        context.packageName,
                                        MusicPlayerAppWidgetProvider::class.java.name
                                    )
                                )
                            }
                        // Each matching widget's borrowed_titles collection is told its data
                        // changed; an empty id array notifies none.
                        appWidgetIds?.let { appWidgetManager.notifyAppWidgetViewDataChanged(it, R.id.borrowed_titles) }
                    }
                }

                // This return is what keeps a successful borrow from reaching the failure handler
                // below.
                return
            }

        } catch (e: Throwable) {
            // ignore
        }

        // Reached for television series, for any thrown error, and when the title fetch returns no
        // data. In these cases the handler gets null instead of a response.
        controller.handleFailureWithAction(null) {
            controller.callback?.onBorrowFailed(seriesTitle, it, "")
        }
    }
}
