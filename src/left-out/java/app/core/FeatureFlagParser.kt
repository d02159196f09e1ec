package app.core

import com.braze.models.FeatureFlag
import com.braze.support.BrazeLogger
import com.braze.support.BrazeLogger.brazelog
import org.json.JSONArray
import org.json.JSONObject

object FeatureFlagParser {

    /**
     * Parses the feature Flags Json into a list of FeatureFlag objects.
     * Entries that are not Json objects or fail to parse are skipped.
     */
    fun parseFeatureFlags(featureFlagsJson: JSONArray): List<FeatureFlag> {
        // Input order is kept. Entries with duplicate ids are all kept, and null or non-object
        // entries are skipped.
        val featureFlags = mutableListOf<FeatureFlag>()

        (0 until featureFlagsJson.length())
            .asSequence()
            .filter { featureFlagsJson.opt(it) is JSONObject }
            .map { featureFlagsJson[it] as JSONObject }
            .forEach { json ->
                parseFeatureFlag(json)?.let { featureFlag ->
                    featureFlags.add(featureFlag)
                }
            }

        return featureFlags
    }

    /**
     * Parses a FeatureFlag object from json.
     * - Returns the parsed [FeatureFlag], on success, null otherwise.
     */
    fun parseFeatureFlag(featureFlagObject: JSONObject): FeatureFlag? = try {
        // A missing or unreadable "id" or "enabled" throws, so the whole flag is rejected.
        val id = featureFlagObject.getString("id")
        val isEnabled = featureFlagObject.getBoolean("enabled")
        // A missing or non-object "properties" becomes an empty object instead of failing.
        val properties = featureFlagObject.optJSONObject("properties") ?: JSONObject()
        FeatureFlag(id, isEnabled, properties)
    } catch (e: Exception) {
        // Reading any of the fields failed.
        brazelog(BrazeLogger.Priority.E, e) { "Failed to deserialize feature flag Json: " + "$featureFlagObject" }
        null
    }
}
