/*
 * Builds a Koin module by hand that registers BusinessAnalyticsService as a root-scope singleton
 * built from the Android context. The definition is wrapped in a single-instance factory and
 * indexed under its primary type.
 */
package o.com.soldavo.android.analytics.di

import o.com.soldavo.android.analytics.BusinessAnalyticsService
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry

val businessAnalyticsModule: Module = Module(false).also { module ->
    val definition = BeanDefinition(
        ScopeRegistry.rootScopeQualifier,
        BusinessAnalyticsService::class,
        {
            BusinessAnalyticsService(
                androidContext()
            )
        },
        Kind.Singleton
    )
    val factory = SingleInstanceFactory(definition)
    module.indexPrimaryType(factory)
    // Module(false) turns off eager creation, so this branch is skipped and the service is built
    // on first lookup.
    if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
    }
}
