/*
 * Holds a snapshot of device attributes and turns it into a JSON object, writing each value
 * through putDeviceValue so that a configured allowlist can drop keys and null values leave no key
 * at all. createFromJson reads such an object back through DeviceDataBuilder, which collects
 * values one setter at a time and passes them to the constructor in build. isEmpty and
 * hasNotificationsEnabledKey rebuild the JSON on every call, so they see the same filtering as the
 * export.
 */
package app.core

import com.braze.configuration.BrazeConfigurationProvider
import com.braze.enums.DeviceKey
import com.braze.models.IPutIntoJson
import com.braze.support.BrazeLogger
import com.braze.support.BrazeLogger.brazelog
import com.braze.support.JsonUtils
import org.json.JSONException
import org.json.JSONObject

public class DeviceData : IPutIntoJson<JSONObject>, DeviceExportable {

    /**
     * Read on every forJsonPut call, so allowlist settings take effect when the JSON is built, not
     * when the object is constructed.
     */
    private val configurationProvider: BrazeConfigurationProvider
    /**
     * Every device value is nullable, and a null value produces no key in the exported JSON.
     */
    private val androidVersion: String?
    private val carrier: String?
    private val model: String?
    private val resolution: String?
    private val locale: String?
    private val timezone: String?
    private val notificationsEnabled: Boolean?

    private val isBackgroundRestricted: Boolean?

    private val googleAdvertisingId: String?

    private val adTrackingEnabled: Boolean?

    var sent = false

    /**
     * Parameters go locale, timezone, resolution, which differs from the field order above; build
     * passes its arguments in this exact order, so both must change together.
     */
    constructor(
        configurationProvider: BrazeConfigurationProvider,
        androidVersion: String?,
        carrier: String?,
        model: String?,
        locale: String?,
        timezone: String?,
        resolution: String?,
        notificationsEnabled: Boolean?,
        isBackgroundRestricted: Boolean?,
        googleAdvertisingId: String?,
        adTrackingEnabled: Boolean?
    ) {
        this.configurationProvider = configurationProvider
        this.androidVersion = androidVersion
        this.carrier = carrier
        this.model = model
        this.locale = locale
        this.timezone = timezone
        this.resolution = resolution
        this.notificationsEnabled = notificationsEnabled
        this.isBackgroundRestricted = isBackgroundRestricted
        this.googleAdvertisingId = googleAdvertisingId
        this.adTrackingEnabled = adTrackingEnabled
    }

    /**
     * True when every value is null, blank where blank is checked, or excluded by the allowlist;
     * the JSON is rebuilt on each read.
     */
    override val isEmpty: Boolean
        get() = forJsonPut().length() == 0

    /**
     * The key is present only when notificationsEnabled is non-null and the allowlist, if enabled,
     * includes it.
     */
    fun hasNotificationsEnabledKey(): Boolean {
        return forJsonPut().has(DeviceKey.NOTIFICATIONS_ENABLED.key)
    }

    override fun forJsonPut(): JSONObject {
        var json = JSONObject()
        try {
            // These seven keys are written whenever the value is non-null and allowed, so an empty
            // carrier string is still exported as an empty value.
            putDeviceValue(configurationProvider, json, DeviceKey.ANDROID_VERSION, androidVersion)
            putDeviceValue(configurationProvider, json, DeviceKey.CARRIER, carrier)
            putDeviceValue(configurationProvider, json, DeviceKey.MODEL, model)
            putDeviceValue(configurationProvider, json, DeviceKey.RESOLUTION, resolution)
            putDeviceValue(configurationProvider, json, DeviceKey.LOCALE, locale)
            putDeviceValue(configurationProvider, json, DeviceKey.NOTIFICATIONS_ENABLED, notificationsEnabled)
            putDeviceValue(configurationProvider, json, DeviceKey.IS_BACKGROUND_RESTRICTED, isBackgroundRestricted)

            // Ad ID and timezone are skipped when null, empty or whitespace, unlike the plain
            // string fields above; for example a timezone of " " produces no key.
            if (!googleAdvertisingId.isNullOrBlank()) {
                putDeviceValue(configurationProvider, json, DeviceKey.GOOGLE_ADVERTISING_ID, googleAdvertisingId)
            }
            if (adTrackingEnabled != null) {
                putDeviceValue(configurationProvider, json, DeviceKey.AD_TRACKING_ENABLED, adTrackingEnabled)
            }
            if (!timezone.isNullOrBlank()) {
                putDeviceValue(configurationProvider, json, DeviceKey.TIMEZONE, timezone)
            }
        } catch (e: JSONException) {
            // Values written before the exception stay in the returned object, so a failure yields
            // partial JSON rather than null.
            brazelog(BrazeLogger.Priority.E, e) { "Caught exception creating device Json." }
        }
        return json
    }

    companion object DeviceDataCodec {
        /**
         * Puts the value under the key unless the device object allowlist excludes the key.
         */
        @Throws(JSONException::class)
        fun putDeviceValue(
            configurationProvider: BrazeConfigurationProvider,
            deviceExport: JSONObject,
            exportKey: DeviceKey,
            value: Any?
        ) {
            // Filtering only happens when the allowlist is enabled; with it enabled and holding
            // just MODEL, only the model key can be written, whatever the other fields contain.
            if (configurationProvider.isDeviceObjectAllowlistEnabled &&
                !configurationProvider.deviceObjectAllowlist.contains(exportKey)
            ) {
                brazelog(BrazeLogger.Priority.V) { "Not adding device key <$exportKey> to export due to allowlist restrictions."
                }
                return
            }
            // putOpt does nothing when the value is null, so null fields leave no key.
            deviceExport.putOpt(exportKey.key, value)
        }

        /**
         * Walks every DeviceKey and reads its value from json into a builder; strings come from
         * JsonUtils.getOptionalString, while the three booleans are set only when their key is
         * present, so a missing key stays null instead of turning into a default.
         */
        fun createFromJson(configurationProvider: BrazeConfigurationProvider, json: JSONObject): DeviceData {
            val deviceDataBuilder = DeviceDataBuilder(configurationProvider)
            for (key in DeviceKey.values()) {
                val keyValue = key.key
                when (key) {
                    DeviceKey.TIMEZONE -> deviceDataBuilder.setTimezone(JsonUtils.getOptionalString(json, keyValue))
                    DeviceKey.CARRIER -> deviceDataBuilder.setCarrier(JsonUtils.getOptionalString(json, keyValue))
                    DeviceKey.ANDROID_VERSION -> deviceDataBuilder.setAndroidVersion(
                        JsonUtils.getOptionalString(
                            json,
                            keyValue
                        )
                    )

                    DeviceKey.RESOLUTION -> deviceDataBuilder.setResolution(JsonUtils.getOptionalString(json, keyValue))
                    DeviceKey.LOCALE -> deviceDataBuilder.setLocale(JsonUtils.getOptionalString(json, keyValue))
                    DeviceKey.MODEL -> deviceDataBuilder.setModel(JsonUtils.getOptionalString(json, keyValue))
                    // When the key exists but does not hold a boolean, optBoolean falls back to
                    // true here; for example a value of 42 yields notificationsEnabled = true.
                    DeviceKey.NOTIFICATIONS_ENABLED -> if (json.has(keyValue)) {
                        deviceDataBuilder.setNotificationsEnabled(json.optBoolean(keyValue, true))
                    }

                    // A present but non-boolean value falls back to false.
                    DeviceKey.IS_BACKGROUND_RESTRICTED -> if (json.has(keyValue)) {
                        deviceDataBuilder.setIsBackgroundRestricted(json.optBoolean(keyValue, false))
                    }

                    DeviceKey.GOOGLE_ADVERTISING_ID -> deviceDataBuilder.setGoogleAdvertisingId(
                        JsonUtils.getOptionalString(json, keyValue)
                    )

                    // optBoolean without a default also falls back to false for a present but
                    // non-boolean value.
                    DeviceKey.AD_TRACKING_ENABLED -> if (json.has(keyValue)) {
                        deviceDataBuilder.setAdTrackingEnabled(json.optBoolean(keyValue))
                    }

                    else -> {}
                }
            }
            return deviceDataBuilder.build()
        }
    }

    /**
     * Builder used to create [DeviceData].
     */
    public class DeviceDataBuilder(configurationProvider: BrazeConfigurationProvider) {
        /**
         * Every value starts null, so an attribute that is never set builds a DeviceData that
         * omits that key.
         */
        private var androidVersion: String? = null
        private var carrier: String? = null
        private var model: String? = null
        private var locale: String? = null
        private var resolution: String? = null
        private var notificationsEnabled: Boolean? = null
        private var isBackgroundRestricted: Boolean? = null
        private var googleAdvertisingId: String? = null
        private var adTrackingEnabled: Boolean? = null
        private var timezone: String? = null
        private val configurationProvider: BrazeConfigurationProvider

        init {
            this.configurationProvider = configurationProvider
        }

        /**
         * Each setter stores its argument, null included, and returns this builder so calls can be
         * chained.
         */
        fun setAndroidVersion(androidVersion: String?): DeviceDataBuilder {
            this.androidVersion = androidVersion
            return this
        }

        fun setCarrier(carrier: String?): DeviceDataBuilder {
            this.carrier = carrier
            return this
        }

        fun setNotificationsEnabled(notificationsEnabled: Boolean?): DeviceDataBuilder {
            this.notificationsEnabled = notificationsEnabled
            return this
        }

        fun setModel(model: String?): DeviceDataBuilder {
            this.model = model
            return this
        }

        fun setLocale(locale: String?): DeviceDataBuilder {
            this.locale = locale
            return this
        }

        fun setResolution(resolution: String?): DeviceDataBuilder {
            this.resolution = resolution
            return this
        }

        fun setTimezone(timezone: String?): DeviceDataBuilder {
            this.timezone = timezone
            return this
        }

        fun setAdTrackingEnabled(adTrackingEnabled: Boolean?): DeviceDataBuilder {
            this.adTrackingEnabled = adTrackingEnabled
            return this
        }

        fun setIsBackgroundRestricted(isBackgroundRestricted: Boolean?): DeviceDataBuilder {
            this.isBackgroundRestricted = isBackgroundRestricted
            return this
        }

        fun setGoogleAdvertisingId(googleAdvertisingId: String?): DeviceDataBuilder {
            this.googleAdvertisingId = googleAdvertisingId
            return this
        }

        /**
         * Creates a new DeviceData from the current values; the builder can still be changed and
         * built again afterwards.
         */
        fun build(): DeviceData {
            return DeviceData(
                configurationProvider,
                androidVersion,
                carrier,
                model,
                locale,
                timezone,
                resolution,
                notificationsEnabled,
                isBackgroundRestricted,
                googleAdvertisingId,
                adTrackingEnabled
            )
        }
    }
}
