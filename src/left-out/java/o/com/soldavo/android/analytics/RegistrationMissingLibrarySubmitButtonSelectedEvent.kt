/*
 * Logs a registration event when the user submits an email and zip code because their library is
 * missing. Both values are put into the event's value field as a JSON string. Nothing is sent when
 * no web service is set, and any error is swallowed.
 */
package o.com.soldavo.android.analytics

internal class RegistrationMissingLibrarySubmitButtonSelectedEvent(
    private val impl: BusinessAnalyticsServiceImpl,
    private val email: String,
    private val zipCode: String
) {

    operator fun invoke() {
        try {
            if (impl.analyticsWebService == null) {
                return
            }

            // Escape user input so it cannot break out of the JSON string values
            val email = email.replace("\\", "\\\\").replace("\"", "\\\"")
            // Backslashes are doubled before quotes are escaped. In the other order, the backslash
            // added for a quote would itself be doubled, leaving the quote unescaped. With this
            // order, a"b becomes a\"b.
            val zipCode = zipCode.replace("\\", "\\\\").replace("\"", "\\\"")

            val bundle = BusinessAnalyticsServiceImpl.createBaseEventData()
            bundle["interactionType"] = "EVENT"
            bundle["view"] = BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_REQUEST_HOOPLA)
            bundle["category"] = "REGISTRATION"
            bundle["label"] = "request_hoopla"
            bundle["value"] = "{\"email\":\"" + email + "\",\"zip\":\"" + zipCode + "\"}"

            impl.analyticsWebService!!.logEvent(bundle)
        } catch (t: Throwable) {
            // ignore
        }
    }
}
