package com.soldavo.android.controller

import android.location.Location
import com.soldavo.android.bean.UILibrary
import com.soldavo.android.network.NetworkManager
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.manager.WebService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The sign-in screen's controller. Its fields hold the services used by login, findAccount and the
 * library searches, whose bodies live in the coroutine and task files of this package.
 */
class EmailPasswordControllerImpl : EmailPasswordController {

    @JvmField
    val dispatcher: CoroutineDispatcher
    @JvmField
    val libraryBrandingRepository: LibraryBrandingRepository
    @JvmField
    val networkManager: NetworkManager
    @JvmField
    val webService: WebService
    @JvmField
    val analytics: BusinessAnalyticsServiceImpl
    @JvmField
    var callback: EmailPasswordController.Callback? = null

    @JvmField
    var fetchNearbyLibrariesJob: Job? = null
    @JvmField
    var debounceJob: Job? = null

    /**
     * Used for login, account lookup and the library searches. The fields hold services taken from
     * Framework.instance.
     */
    constructor() {
        val framework = Framework.instance
        dispatcher = Dispatchers.IO
        libraryBrandingRepository = framework.brandingRepository
        networkManager = framework.networkManager
        webService = framework.webService
        analytics = framework.businessAnalyticsService
    }

    /**
     * Returns at once. The result arrives later through callback, which the handlers read when
     * they run.
     */
    fun findAccount(uiLibrary: UILibrary, libraryCardNumber: String) {
        // GlobalScope ties the lookup to no screen lifetime, so it keeps running after the caller
        // leaves.
        GlobalScope.launch(Dispatchers.IO) {
            FindAccountCoroutine(this@EmailPasswordControllerImpl, uiLibrary, libraryCardNumber).run()
        }
    }

    override fun onActive(callback: Any?) {
        this.callback = callback as EmailPasswordController.Callback?
    }

    override fun onInactive() {
        callback = null
    }

    suspend fun login(email: String, password: String) = loginValidation(email, password)

    suspend fun onResetPassword(email: String) = coroutineScope { ResetPasswordTask(email, this@EmailPasswordControllerImpl)(this) }

    suspend fun onChangePassword(token: String, password: String, confirmPassword: String) =
        coroutineScope { ChangePasswordTask(token, password, confirmPassword, this@EmailPasswordControllerImpl)(this) }

    // debounce is true while the user types, so only the last text reaches the request.
    suspend fun searchForLibraries(debounce: Boolean, name: String) =
        coroutineScope { SearchForLibrariesTask(debounce, this@EmailPasswordControllerImpl, name)(this) }

    fun searchForNearbyLibraries(location: Location?) { searchForNearbyLibraries(location, this) }
}
