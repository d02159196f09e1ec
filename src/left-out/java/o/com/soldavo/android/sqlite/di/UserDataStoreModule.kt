/*
 * Builds a Koin module directly from internal Koin types, which the file-level suppression makes
 * reachable. The module is exposed as a static field for Java callers.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package o.com.soldavo.android.sqlite.di

import o.com.soldavo.android.sqlite.UserDataStore
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry

// Registers UserDataStore as a singleton in the root scope.
@JvmField
val userDataStoreModule: Module = Module(false).also { module ->
    val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, UserDataStore::class, { UserDataStore() }, Kind.Singleton)
    // The factory creates UserDataStore on first resolution and returns that same object
    // afterwards.
    val factory = SingleInstanceFactory(definition)
    // Indexes the factory under UserDataStore's type so lookups by that class resolve to it.
    module.indexPrimaryType(factory)
    // The module was built with Module(false), so this flag is false and eager creation is
    // skipped.
    if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
    }
}
