/*
 * Sends a fixed imprint click event whose view names the comic publisher browse view plus the
 * given publisher id; nothing happens without a web service, and errors are swallowed.
 */
package o.com.soldavo.android.analytics

class ImprintCarouselItemClickTask(
    private val impl: BusinessAnalyticsServiceImpl,
    private val publisherId: String
) {
    fun run() {
        try {
            impl.analyticsWebService?.let {
                val data = impl.createBaseEventData()
                data["interactionType"] = "EVENT"
                data["category"] = "CLICK"
                data["label"] = "imprints_click"
                data["view"] = impl.createViewEventNameAndId(BusinessAnalyticsViewName.BROWSE_COMIC_PUBLISHER, publisherId)
                it.logEvent(data)
            }
        } catch (t: Throwable) { }
    }
}
