/*
 * Registers one shared NetworkManager with Koin, so every injection point receives the same
 * instance.
 */
package o.com.soldavo.android.network.di

import o.com.soldavo.android.network.NetworkManager
import org.koin.dsl.module

val networkManagerModule = module {
    single { NetworkManager() }
}
