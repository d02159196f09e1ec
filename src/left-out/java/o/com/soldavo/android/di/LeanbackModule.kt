/*
 * Registers a Koin factory that builds a new LeanbackReportErrorController on each injection, with
 * all eight constructor arguments resolved by type.
 */
package o.com.soldavo.android.di

import com.soldavo.android.controller.leanback.LeanbackReportErrorController
import org.koin.core.module.Module
import org.koin.dsl.module

val leanbackModule: Module = module {
    factory {
        LeanbackReportErrorController(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
}
