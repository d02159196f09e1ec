/*
 * Turns JSON card payloads into typed Card objects. createCards walks a JSONArray by index, drops
 * null slots, turns each element back into a string, and parseCardFromString parses that string
 * into a JSONObject. createCard then chooses a card class from the type that the key provider
 * reads out of the JSON. The same key, manager, storage and analytics providers are passed to
 * every card constructor. Elements with an unhandled type come back as null, and elements that
 * throw are logged; both are left out of the list.
 */
package app.core

import com.braze.enums.CardKey
import com.braze.enums.CardType
import com.braze.models.cards.BannerImageCard
import com.braze.models.cards.CaptionedImageCard
import com.braze.models.cards.Card
import com.braze.models.cards.ControlCard
import com.braze.models.cards.ShortNewsCard
import com.braze.models.cards.TextAnnouncementCard
import com.braze.storage.ICardStorageProvider
import com.braze.support.BrazeLogger.Priority.E
import com.braze.support.BrazeLogger.brazelog
import org.json.JSONArray
import org.json.JSONObject

/**
 * Use this factory to create [com.braze.models.cards.Card]s from a [JSONArray] of cards.
 */
object CardFactory {
    /**
     * Any type the key provider reports other than the five listed, for example one this when has
     * no branch for, yields null rather than an exception.
     */
    @JvmStatic
    fun createCard(
        jsonObject: JSONObject,
        cardKeyProvider: CardKey.Provider,
        brazeManager: SdkManager,
        cardStorageProvider: ICardStorageProvider<*>,
        cardAnalyticsProvider: CardAnalyticsProvider
    ): Card? =
        when(cardKeyProvider.getCardTypeFromJson(jsonObject)) {
            // Every branch passes the same five arguments in the same order; only the concrete
            // card class differs.
            CardType.BANNER -> BannerImageCard(jsonObject, cardKeyProvider, brazeManager, cardStorageProvider, cardAnalyticsProvider)
            CardType.CAPTIONED_IMAGE -> CaptionedImageCard(jsonObject, cardKeyProvider, brazeManager, cardStorageProvider, cardAnalyticsProvider)
            CardType.SHORT_NEWS -> ShortNewsCard(jsonObject, cardKeyProvider, brazeManager, cardStorageProvider, cardAnalyticsProvider)
            CardType.TEXT_ANNOUNCEMENT -> TextAnnouncementCard(jsonObject, cardKeyProvider, brazeManager, cardStorageProvider, cardAnalyticsProvider)
            CardType.CONTROL -> ControlCard(jsonObject, cardKeyProvider, brazeManager, cardStorageProvider, cardAnalyticsProvider)
            else -> null
        }

    /**
     * JSONObject(cardString) throws when the string is not a JSON object, for example an element
     * that was the number 5 or a plain string; createCards catches that.
     */
    private fun parseCardFromString(
        cardString: String,
        cardKeyProvider: CardKey.Provider,
        brazeManager: SdkManager,
        cardStorageProvider: ICardStorageProvider<*>,
        cardAnalyticsProvider: CardAnalyticsProvider
    ): Card? = createCard(
        jsonObject = JSONObject(cardString),
        cardKeyProvider = cardKeyProvider,
        brazeManager = brazeManager,
        cardStorageProvider = cardStorageProvider,
        cardAnalyticsProvider = cardAnalyticsProvider
    )

    /**
     * Given a JSON array containing Card objects, returns a list containing the Cards.
     * Null elements and elements that fail to parse are skipped.
     */
    @JvmStatic
    fun createCards(
        cardJsonStringArray: JSONArray,
        cardKeyProvider: CardKey.Provider,
        brazeManager: SdkManager,
        cardStorageProvider: ICardStorageProvider<*>,
        cardAnalyticsProvider: CardAnalyticsProvider
    ): List<Card> {
        // The sequence is lazy, so no element is read or parsed until toList runs the pipeline.
        return cardJsonStringArray
            .let { jsonArray ->
                (0 until jsonArray.length()).asSequence()
                    .filter {
                        jsonArray.opt(it) != null
                    }
                    .map {
                        // get is reached only for in-range indices whose opt value was non-null,
                        // so it does not hit a missing entry here.
                        jsonArray.get(it)
                    }
                    .mapNotNull {
                        // The try wraps each element separately, so one malformed card does not
                        // stop the rest of the array from being parsed.
                        try {
                            parseCardFromString(
                                cardString = it.toString(),
                                cardKeyProvider = cardKeyProvider,
                                brazeManager = brazeManager,
                                cardStorageProvider = cardStorageProvider,
                                cardAnalyticsProvider = cardAnalyticsProvider
                            )
                        } catch (e: Exception) {
                            // The log names both the failing element and the whole array, so the
                            // bad entry can be found in context.
                            brazelog(E, e) {
                                "Unable to create Card JSON in array. Ignoring. " +
                                    "Was on element: $it of json array: $cardJsonStringArray"
                            }
                            // Returning null here makes mapNotNull drop the element.
                            null
                        }
                    }
                    .toList()
            }
    }
}
