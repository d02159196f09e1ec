/*
 * Builds the Koin module that registers WebService as a root-scope singleton, taking its instance
 * from WebService.instance.
 */
package o.com.soldavo.android.webservices.di

import o.com.soldavo.android.webservices.manager.WebService
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry

/**
 * Dependency injection module for the Webservices module.
 */
val webServiceModule: Module = Module(false).also { module ->
    // Singleton definition of WebService in the root scope
    val definition = BeanDefinition(
        ScopeRegistry.rootScopeQualifier,
        WebService::class,
        { WebService.instance },
        Kind.Singleton
    )
    val factory = SingleInstanceFactory(definition)
    // Indexes the factory under WebService's type, so lookups by that type resolve to this
    // singleton.
    module.indexPrimaryType(factory)
    // Module(false) turns this flag off, so the singleton is created on first lookup, not at
    // startup.
    if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
    }
}
