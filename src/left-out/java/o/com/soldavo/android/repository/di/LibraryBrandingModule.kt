/*
 * Builds a Koin module with one definition, so LibraryBrandingRepository is created lazily by the
 * lambda and then shared.
 */
package o.com.soldavo.android.repository.di

import kotlin.jvm.internal.Reflection
import o.com.soldavo.android.repository.LibraryBrandingRepository
import kotlin.coroutines.`CombinedContext$$ExternalSyntheticLambda1`
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry

// Registers LibraryBrandingRepository as a singleton in the root scope.
@JvmField
val libraryBrandingModule: Module = run {
    // The false argument turns off creation at start, so the instance is built on first request.
    val module = Module(false)
    // This lambda is what Koin calls to build the repository; the 9 passes straight to its
    // constructor.
    val lambda = `CombinedContext$$ExternalSyntheticLambda1`(9)
    val kind = Kind.Singleton
    val orCreateKotlinClass = Reflection.getOrCreateKotlinClass(LibraryBrandingRepository::class.java)
    val rootScopeQualifier = ScopeRegistry.rootScopeQualifier
    val definition = BeanDefinition(rootScopeQualifier, orCreateKotlinClass, lambda, kind)
    val factory = SingleInstanceFactory(definition)
    // Indexing by the primary type lets a lookup of LibraryBrandingRepository find this factory.
    module.indexPrimaryType(factory)
    // This is false here, so eager preparation is skipped.
    if (module._createdAtStart) {
        module.prepareForCreationAtStart(factory)
    }
    module
}
