/*
 * Passes itemId to the service's onPublisherClickEvent and swallows any Throwable it throws.
 */
package o.com.soldavo.android.analytics

class OnPublisherSelected(
    private val impl: BusinessAnalyticsServiceImpl,
    private val itemId: String
  ) {
    operator fun invoke() {
      try {
        impl.onPublisherClickEvent(itemId)
      } catch (t: Throwable) {}
    }
  }
