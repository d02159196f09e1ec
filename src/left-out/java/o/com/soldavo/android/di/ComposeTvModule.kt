/*
 * Registers ComposeTvFrameworkImpl as a Koin single, so all injections share one instance.
 */
package o.com.soldavo.android.di

import o.com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import org.koin.core.module.Module
import org.koin.dsl.module

val composeTvModule: Module = module {
    single { ComposeTvFrameworkImpl() }
}
