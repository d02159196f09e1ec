/*
 * Builds the per-user set of storage, session, trigger, geofence, location, feature-flag, push and
 * network objects for one user id and API key, and returns each through the z2 getters. Property
 * initializers and init blocks run top to bottom, so the order is load-bearing. sessionManager is
 * set before p takes it. The caches are set before m0 and r0 read them. dispatchManager exists
 * before a1 is built. One b1 and one j5 are handed to most components, and a() stops dispatch and
 * data sync in the background.
 */
package app.core

import android.app.AlarmManager
import android.content.Context
import com.braze.configuration.BrazeConfigurationProvider
import com.braze.coroutine.BrazeCoroutineScope
import com.braze.managers.BrazeGeofenceManager
import com.braze.support.BrazeLogger.Priority
import com.braze.support.BrazeLogger.brazelog
import kotlinx.coroutines.launch

internal class UserDependencyManager(
  applicationContext: Context,
  offlineUserStorageProvider: s3,
  configurationProvider: BrazeConfigurationProvider,
  externalEventPublisher: h2,
  deviceIdProvider: e2,
  registrationDataProvider: k2,
  pushDeliveryManager: j4,
  automaticGeofenceRequestsEnabled: Boolean,
  offlineUserStorage: Boolean
) : z2 {

  /**
   * Read once at construction; an empty value makes the second init block pick the cache
   * constructors that take no user id or API key.
   */
  private val userId: String = offlineUserStorageProvider.a()
  /**
   * Together with userId, this string is passed to the t5, s5, d5, f5 and l4 constructors.
   */
  private val apiKey: String = configurationProvider.brazeApiKey.toString()

  private val sdkEnabledCache = e5(applicationContext)
  private val sdkMetadataCache = u0(applicationContext)
  private val serverConfigStorageProvider = j5(applicationContext, apiKey)
  /**
   * This single instance is shared by nearly every component below, and shutdown ends by calling a
   * on it.
   */
  private val sdkEnabledChecker = b1(sdkEnabledCache)
  private val sessionStorageProvider = t5(applicationContext, userId, apiKey)
  private val sessionStorageManager = y0(sessionStorageProvider, sdkEnabledChecker)
  private val dataSyncManager = i0(applicationContext, sdkEnabledChecker, h0(applicationContext))
  val sessionManager: u

  init {
    // A null service is turned into an explicit NullPointerException, so construction fails here
    // instead of handing null to u.
    val alarmManager = applicationContext.getSystemService("alarm") as AlarmManager?
      ?: throw NullPointerException("null cannot be cast to non-null type android.app.AlarmManager")

    val sessionTimeoutSeconds = configurationProvider.sessionTimeoutSeconds
    val isSessionStartBasedTimeoutEnabled = configurationProvider.isSessionStartBasedTimeoutEnabled

    this.sessionManager = u(
      applicationContext,
      sessionStorageManager,
      sdkEnabledChecker,
      externalEventPublisher,
      alarmManager,
      sessionTimeoutSeconds,
      isSessionStartBasedTimeoutEnabled
    )
  }

  private val eventStorageProvider = s5(applicationContext, userId, apiKey)
  private val eventStorageManager = c1(eventStorageProvider, sdkEnabledChecker)
  private val eventStorageHandler = d1(eventStorageManager)
  private val triggerManager = l4(applicationContext, apiKey, userId, sdkEnabledChecker, serverConfigStorageProvider)
  private val userStateStorage = d5(applicationContext, userId, apiKey)
  val serverConfigManager: q = q(applicationContext, sdkEnabledChecker, serverConfigStorageProvider)
  private val userDataStorage = f5(applicationContext, userId, apiKey)
  /**
   * Many later components take this object, so it must be built after triggerManager,
   * serverConfigManager and eventStorageHandler.
   */
  private val coreManager: z1 = p(
    applicationContext,
    userId,
    apiKey,
    sessionManager,
    sdkEnabledChecker,
    configurationProvider,
    serverConfigStorageProvider,
    eventStorageHandler,
    offlineUserStorage,
    serverConfigManager,
    sdkEnabledCache,
    triggerManager,
    pushDeliveryManager
  )
  private val triggerEventManager = n6(
    applicationContext,
    coreManager,
    sdkEnabledChecker,
    externalEventPublisher,
    configurationProvider,
    userId,
    apiKey
  )
  private val geofenceManager = BrazeGeofenceManager(
    applicationContext,
    apiKey,
    coreManager,
    configurationProvider,
    serverConfigStorageProvider,
    sdkEnabledChecker
  )
  private val locationManager = o_2(applicationContext, coreManager, configurationProvider)
  private val featureFlagsManager = g1(
    applicationContext,
    apiKey,
    userId,
    sdkEnabledChecker,
    serverConfigStorageProvider,
    coreManager
  )
  private val pushManager = m1(applicationContext, userId, coreManager)
  private val registrationManager = b0(applicationContext, userId, apiKey, coreManager)
  private val networkClient: n2 = v4(
    u1.a(),
    sdkEnabledChecker,
    externalEventPublisher,
    pushManager,
    serverConfigStorageProvider,
    registrationManager,
    coreManager,
    sdkMetadataCache,
    dataSyncManager
  )

  /**
   * Both caches are lateinit and set only through the setters. Reading one before the next init
   * block runs throws UninitializedPropertyAccessException.
   */
  private lateinit var userCache: w6
  private lateinit var deviceCache: l0

  init {
    // Without a user id the caches fall back to their default storage
    if (userId == "") {
      setUserCache(w6(applicationContext, registrationDataProvider, sdkEnabledCache))
      setDeviceCache(l0(applicationContext))
    } else {
      // The five-argument form scopes the user cache to this userId and apiKey, like the other
      // per-user stores.
      setUserCache(w6(applicationContext, registrationDataProvider, sdkEnabledCache, userId, apiKey))
      setDeviceCache(l0(applicationContext, userId, apiKey))
    }
  }

  /**
   * Declared after the cache init block because it captures deviceCache. A later setDeviceCache
   * call does not change the instance held here.
   */
  val deviceDataProvider: d2 = m0(applicationContext, configurationProvider, deviceIdProvider, deviceCache)
  private val dispatchManager: f

  init {
    val requestInfoProvider = r0(
      userCache,
      deviceDataProvider,
      configurationProvider,
      userStateStorage,
      userDataStorage,
      sdkEnabledChecker
    )
    // Called with the offline-storage flag before dispatchManager and the bundle are built.
    dataSyncManager.a(offlineUserStorage)
    dispatchManager = f(configurationProvider, sdkEnabledChecker, networkClient, requestInfoProvider, locationManager)
  }

  /**
   * triggerEventManager.f() is evaluated once here, so the bundle keeps that result rather than
   * asking again later.
   */
  private val dependencyBundle = a1(
    applicationContext,
    locationManager,
    dispatchManager,
    coreManager,
    userCache,
    deviceCache,
    triggerEventManager,
    triggerEventManager.f(),
    eventStorageHandler,
    geofenceManager,
    externalEventPublisher,
    configurationProvider,
    registrationManager,
    userDataStorage,
    serverConfigStorageProvider,
    featureFlagsManager,
    pushDeliveryManager
  )

  /**
   * Public, so callers can swap the cache after construction. b() then returns the new one, while
   * m0 and a1 keep the old one.
   */
  fun setUserCache(cache: w6) {
    this.userCache = cache
  }

  override fun b(): w6 = userCache

  fun setDeviceCache(cache: l0) {
    this.deviceCache = cache
  }

  override fun c(): l0 = deviceCache

  override fun d(): i0 = dataSyncManager

  override fun e(): j5 = serverConfigStorageProvider

  override fun f(): d1 = eventStorageHandler

  override fun g(): l4 = triggerManager

  override fun h(): m1 = pushManager

  override fun i(): o_2 = locationManager

  override fun j(): BrazeGeofenceManager = geofenceManager

  override fun k(): b0 = registrationManager

  override fun l(): n6 = triggerEventManager

  override fun m(): b1 = sdkEnabledChecker

  override fun n(): z1 = coreManager

  override fun o(): f = dispatchManager

  override fun p(): d5 = userStateStorage

  override fun q(): g1 = featureFlagsManager

  override fun r(): a1 = dependencyBundle

  /**
   * Waits for locked caches, then shuts down dispatch and data sync in the background.
   */
  override fun a() {
    // The body runs in BrazeCoroutineScope, so a() returns before any of these steps finish.
    BrazeCoroutineScope.launch {
      try {
        // The log lines around c() mark it as the point where shutdown waits while the cache
        // reports b() as true.
        if (userCache.b()) {
          brazelog(Priority.I) {
            "User cache was locked, waiting."
          }
          userCache.c()
          brazelog {
            "User cache notified. Continuing UserDependencyManager shutdown"
          }
        }

        if (deviceCache.b()) {
          brazelog(Priority.I) {
            "Device cache was locked, waiting."
          }
          deviceCache.c()
          brazelog {
            "Device cache notified. Continuing UserDependencyManager shutdown"
          }
        }

        // Runs only after both cache checks. Any exception in those checks or here skips the rest
        // of this block, but data sync is still stopped below.
        dispatchManager.a(sdkEnabledChecker)
      } catch (e: Exception) {
        brazelog(Priority.W, e) { "Exception while shutting down dispatch manager. Continuing." }
      }

      // A separate try lets data sync stop even when the dispatch block failed.
      try {
        dataSyncManager.g()
      } catch (e: Exception) {
        brazelog(Priority.W, e) { "Exception while stopping data sync. Continuing." }
      }

      // Reached even if both earlier blocks threw, since their exceptions are caught and logged.
      sdkEnabledChecker.a(x(), x::class.java)
    }
  }
}
