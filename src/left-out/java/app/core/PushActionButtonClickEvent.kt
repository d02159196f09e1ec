/*
 * Builds the event for a push action button click. The JSON holds the campaign and action ids, and
 * the action type is kept only as a flag telling whether it equals ab_none.
 */
package app.core

import org.json.JSONObject

class PushActionButtonClickEvent private constructor(eventType: EventType, json: JSONObject, actionType: String) : BaseEvent(eventType, json) {
    private val abNone: Boolean = actionType == "ab_none"

    fun isAbNone() = this.abNone

    companion object {

        fun create(
            campaignId: String,
            actionId: String,
            actionType: String
        ): BrazeEvent {
            val json = JSONObject()
            json.put("cid", campaignId)
            json.put("a", actionId)
            return PushActionButtonClickEvent(EventType.PUSH_ACTION_BUTTON_CLICKED, json, actionType)
        }
    }
}
