/*
 * Builds searchModule by creating a Koin Module and handing it to a lambda built with 22, which
 * fills it.
 */
package o.com.soldavo.android.di

import com.soldavo.android.image.coil.compose.`UtilsKt$$ExternalSyntheticLambda1`
import org.koin.core.module.Module

public val searchModule: Module = run {
    val lambda = `UtilsKt$$ExternalSyntheticLambda1`(22)
    val module = Module(false)
    lambda.invoke(module)
    module
}
