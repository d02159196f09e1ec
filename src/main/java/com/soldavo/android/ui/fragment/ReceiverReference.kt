/*
 * Wraps a receiver object as a two-argument function that picks the target method by classId and
 * casts both arguments to that method's parameter types. A wrong receiver or argument type fails
 * with a cast exception only when invoke runs, not when the object is built.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.MenuItem
import com.soldavo.android.bean.TermsOfUseStatus
import com.soldavo.android.bean.UILibrary
import com.soldavo.android.bean.v4.User
import com.soldavo.android.bean.v4.UserProfile
import com.soldavo.android.controller.HomeControllerImpl
import com.soldavo.android.ui.recyclerview.DynamicTitleCarouselView
import com.soldavo.android.ui.recyclerview.DynamicViewType.TitleListCarousel
import com.soldavo.android.webservices.JSONResponseParser
import org.json.JSONObject

// Bound two-argument method reference; classId selects which receiver method is called.
class ReceiverReference(val receiver: Any, val classId: Int) : Function2<Any?, Any?, Any> {
  /**
   * Returns whatever the chosen method returns, so a method with no result yields Unit.
   */
  override fun invoke(p1: Any?, p2: Any?): Any {
    return when (classId) {
      // p2 is cast to Number and then converted, so any boxed numeric type is accepted, but a null
      // p2 fails the cast.
      0 -> (receiver as ForgotEmailFragment).onLibrarySelected(p1 as UILibrary?, (p2 as Number).toInt())
      in 1..14 -> (receiver as HomeControllerImpl).createAndSendCarouselLoadAnalytic(p1 as TitleListCarousel, p2 as CarouselTitlesData)
      15 -> (receiver as BrandedHomeFragment).onItemSelected(p1 as MenuItem, (p2 as Number).toInt())
      16 -> (receiver as BrandedMyHooplaFragment).onItemSelected(p1 as MenuItem, (p2 as Number).toInt())
      17 , 18 -> (receiver as BrowseFavoriteItemsFragment).onSearchQuery(p1 as String, p2 as Boolean)
      19 -> (receiver as BrowseFavoriteTitlesFragment).onSearchQuery(p1 as String, p2 as Boolean)
      20 -> (receiver as RegistrationSelectLibraryFragment).onLibrarySelected(p1 as UILibrary?, (p2 as Number).toInt())
      // The number is widened with toLong here instead of toInt.
      21 -> (receiver as DynamicTitleCarouselView).onPlaySelected(p1 as String, (p2 as Number).toLong())
      // Parses the patron response (p1) into a UserProfile, using p2 as the user's third field.
      // Every classId outside 0..21, including negatives, lands here.
      else -> (receiver as JSONResponseParser).jsonToUserProfile(p1 as String, p2 as String)
    }
  }
}
