/*
 * Collects network diagnostics and sends them to the crash reporting service.
 * reportNetworkBreadcrumb only records a connectivity snapshot in a shared list.
 * reportOfflineEventWithHealthCheckBreadcrumb later runs a health check, logs each saved snapshot
 * as a breadcrumb, folds them all into one "Offline Event" and then removes the entries it sent.
 * reportResponseFailure logs a failed-response event straight away.
 */
package com.soldavo.android.util

import java.net.HttpURLConnection
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.task.v2.WSAsyncTask
import com.soldavo.android.webservices.client.okhttp.OkHttpClientFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Request
import java.util.concurrent.TimeUnit

object ReportingUtil {

    /**
     * Holds pairs of breadcrumb name and data that are waiting for the next offline report; every
     * access is synchronized on this list because callers may be on different threads.
     */
    private val savedNetworkDataList = ArrayList<Pair<String, HashMap<String, String>>>()

    @JvmStatic
    fun reportOfflineEventWithHealthCheckBreadcrumb() {
        // Runs on the IO dispatcher because okHealthCheck blocks on the network, so the caller
        // returns at once; any failure is swallowed silently.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val frameworkService = FrameworkServiceFactory.getInstance()
                val isOnline = okHealthCheck()

                val customData = hashMapOf<String, String>()
                customData["is online"] = isOnline.toString()
                frameworkService.crashReportingService.logBreadcrumbForNextCrashReport("Online Health Check", customData)

                // Copies the list under the lock so the reporting calls run without holding it;
                // snapshots added meanwhile wait for the next report.
                val savedEntries = synchronized(savedNetworkDataList) { ArrayList(savedNetworkDataList) }
                savedEntries.forEach { pair ->
                    val name = pair.first
                    val data = pair.second
                    frameworkService.crashReportingService.logBreadcrumbForNextCrashReport(name, data)
                    // Flattens each snapshot into the event, e.g. name "Lost" and key "active
                    // network exists" become "Lost active network exists"; a later snapshot with
                    // the same name overwrites the earlier value.
                    data.forEach { entry ->
                        customData["$name ${entry.key}"] = entry.value
                    }
                }

                frameworkService.crashReportingService.logCustomEventForHandledCrashReport("Offline Event", customData)
                // Reached only if logging succeeded, so entries stay queued after a failure;
                // removeAll matches by Pair equality, so a newer entry equal to a sent one is
                // dropped too.
                synchronized(savedNetworkDataList) { savedNetworkDataList.removeAll(savedEntries) }
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Networks are compared by networkHandle, so "callback network is active network" is "true"
     * when both are null; each capability flag is "false" when its capabilities object is null.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.M)
    fun reportNetworkBreadcrumb(name: String, connectivityManager: ConnectivityManager, network: Network? = null, capabilities: NetworkCapabilities? = null) {
        try {
            val activeNetwork = connectivityManager.activeNetwork
            val activeNetworkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)

            val customData = hashMapOf(
                Pair("callback network is active network", (network?.networkHandle == activeNetwork?.networkHandle).toString()),
                Pair("active network exists", (activeNetwork != null).toString()),
                Pair("active network info is connected", (connectivityManager.activeNetworkInfo?.isConnected == true).toString()),
                Pair("active network internet capability", (activeNetworkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true).toString()),
                Pair("active network validated capability", (activeNetworkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true).toString()),
                Pair("callback network internet capability", (capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true).toString()),
                Pair("callback network validated capability", (capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true).toString())
            )

            synchronized(savedNetworkDataList) { savedNetworkDataList.add(Pair(name, customData)) }
        } catch (t: Throwable) {
        }
    }

    @JvmStatic
    fun reportResponseFailure(response: WSAsyncTask.ServerResponse<*>?, retryResponse: WSAsyncTask.ServerResponse<*>?, endpoint: String) {
        // Only a 401 status gives "Unauthorized Event"; a null response or any other code gives
        // "Failure Response Event". Exceptions from the service are not caught here.
        val eventName = if (response != null && response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) "Unauthorized Event" else "Failure Response Event"

        val frameworkService = FrameworkServiceFactory.getInstance()
        frameworkService.crashReportingService.logCustomEventForHandledCrashReport(eventName, hashMapOf(
                Pair("status code", if (response == null) "null response" else response.statusCode.toString()),
                Pair("endpoint", endpoint),
                Pair("retry status code", if (retryResponse == null) "null response" else retryResponse.statusCode.toString())
        ))
    }

    /**
     * Sends a HEAD request on a copy of the shared client with a 5-second connect timeout, and
     * returns true only for status 200; any other code or any exception gives false.
     */
    private fun okHealthCheck(): Boolean {
        var call: Call? = null
        var isOnline = false
        try {
            val request: Request = Request.Builder()
                    .url("https://status.library-app.example/healthcheck")
                    .head()
                    .build()

            call = OkHttpClientFactory.getInstance().networkClient
                    .newBuilder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .build()
                    .newCall(request)

            val response = call.execute()
            // use closes the response body so the connection is released.
            response.use {
                isOnline = it.code == HttpURLConnection.HTTP_OK
            }
        } catch (t: Throwable) {
            try {
                // Cancels the call after an exception so the request does not keep running.
                call?.cancel()
            } catch (t: Throwable) {
            }
        }

        return isOnline
    }
}
