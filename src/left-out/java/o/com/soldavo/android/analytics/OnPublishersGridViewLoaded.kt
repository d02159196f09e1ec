/*
 * Logs a load of a kind's publisher grid. The value is a JSON string built by hand from two parts:
 * the search criteria, meaning kind, page, page size and sort, and each loaded publisher
 * serialized in list order. Any failure drops the event.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.bean.PublisherSort
import o.com.soldavo.android.bean.graphql.SearchPagination

class OnPublishersGridViewLoaded(
    private val impl: BusinessAnalyticsServiceImpl,
    private val kindId: Long,
    private val page: Int,
    private val pageSize: Int,
    private val sort: PublisherSort,
    private val publishers: List<Any>
  ) {
    operator fun invoke() {
      try {
        impl.analyticsWebService?.logEvent(BusinessAnalyticsServiceImpl.createBaseEventData().apply {
          // The service writes the interaction type, category and label into this same event data.
          impl.putGridViewLoadedInteractionCategoryLabel(this)
          set("view", BusinessAnalyticsServiceImpl.createViewEventNameAndId(BusinessAnalyticsViewName.BROWSE_KIND_PUBLISHERS, kindId.toString()))
          val criteriaObj = impl.createCriteriaObject(hashMapOf(
            "kindId" to kindId,
            "pagination" to SearchPagination(page, pageSize),
            "publisherSort" to sort
          ))
          // Each publisher is serialized separately and joined with commas inside brackets, so an
          // empty list gives "items":[].
          val itemsValue = publishers.joinToString(",") { Transforms.toJson(it) }
          set("value", """{"criteria":$criteriaObj,"items":[$itemsValue]}""")
        })
      } catch (t: Throwable) {}
    }
  }
