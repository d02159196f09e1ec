/*
 * Stores one auth signature in a private SharedPreferences file. The file name is a StringUtils
 * suffix computed from the context, user id and API key, followed by a fixed key.
 */
package app.core

import android.content.Context

import com.braze.support.BrazeLogger
import com.braze.support.BrazeLogger.brazelog
import com.braze.support.StringUtils

data class SdkAuthenticationCache(
    private val context: Context,
    private val userId: String?,
    private val apiKey: String?
) {

    private val sharedPreferences = context.getSharedPreferences(
        "${StringUtils.getCacheFileSuffix(context, userId, apiKey)}${BRAZE_SDK_AUTHENTICATION_CACHE_PREFERENCES_FILE_KEY}",
        Context.MODE_PRIVATE)

    fun getAuthSignature() : String? = sharedPreferences.getString(BRAZE_SDK_AUTHENTICATION_SIGNATURE_TAG, null)

    fun setAuthSignature(signature: String?) {
        // The signature is a credential, so its value is kept out of the log.
        brazelog(BrazeLogger.Priority.V) { "Setting signature." }
        // apply updates the in-memory copy at once and writes to disk later, so getAuthSignature
        // sees the value immediately. A null signature removes the key.
        sharedPreferences.edit()
            .putString(BRAZE_SDK_AUTHENTICATION_SIGNATURE_TAG, signature)
            .apply()
    }

    companion object {
        private const val BRAZE_SDK_AUTHENTICATION_CACHE_PREFERENCES_FILE_KEY = "com.braze.storage.sdk_auth_cache"
        private const val BRAZE_SDK_AUTHENTICATION_SIGNATURE_TAG = "auth_signature"
    }
}
