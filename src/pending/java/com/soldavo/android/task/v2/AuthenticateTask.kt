package com.soldavo.android.task.v2

import coil.ImageLoaders
import com.airbnb.lottie.LottieFeatureFlags
import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.ui8.activity.AuthenticationErrorActivity
import kotlin.io.CloseableKt

class AuthenticateTask(
    val callback: AuthenticationErrorActivity,
    val username: String,
    val password: String
) : CloseableKt() {
    override suspend fun doInBackground(): Any? {
        ImageLoaders.getInstance()
        return LottieFeatureFlags(22).authenticate(username, password, true)
    }

    override fun onPostExecute(result: Any?) {
        // onPostExecute casts the result, so doInBackground must return an
        // AuthenticationManager.Response; any other value throws here.
        val response = result as AuthenticationManager.Response
        callback.onResult(response)
    }
}
