/*
 * Compose content lambda that picks one of two drawing branches by classId, and that choice also
 * decides what model and onNavigate must hold. Both branches check the changed flags first and
 * skip the group when nothing changed. Otherwise branch 0 hands the HomeModel's promoCarousel and
 * a navigation callback to PromoCarouselView, and the other branch draws a 17 by 17 tinted image
 * from an EmailPasswordModel.
 */
package o.com.soldavo.android.compose.tv.home

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import o.com.soldavo.android.compose.tv.welcome.EmailPasswordModel
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3
import okhttp3.Headers
import androidx.compose.ui.res.PainterResources_androidKt

/**
 * Composable content lambdas: [classId] 0 draws the promo carousel item of a [HomeModel],
 * any other value draws the tinted icon inside a button.
 */
class LoadedViewLambda(
    val classId: Int,
    val model: Any?,
    val onNavigate: Any?
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(receiver: Any?, composerValue: Any?, changedValue: Any?): Any? {
        when (classId) {
            0 -> {
                val composer = composerValue as Composer
                val changed = (changedValue as Number).toInt()
                // The group is skipped only when changed masked with 0x11 equals 16 and the
                // composer is skipping: changed 16 gives 16 and may skip, while changed 17 gives
                // 17 and always draws.
                if ((changed and 0x11) == 16 && (composer as ComposerImpl).skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Both captured values must match this branch, because a model that is not a
                    // HomeModel or an onNavigate that is not a Function0 throws
                    // ClassCastException.
                    val homeModel = model as HomeModel
                    val function = onNavigate as Function0<*>
                    Headers.Companion.PromoCarouselView(homeModel.promoCarousel, function, composer, 0)
                }
            }
            else -> {
                val composer = composerValue as Composer
                val changed = (changedValue as Number).toInt()
                if ((changed and 0x11) == 16 && (composer as ComposerImpl).skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // In this branch model must be an EmailPasswordModel, and the icon comes from
                    // its showPasswordButtonState.uri, so a change to that state changes the
                    // image.
                    val painter = PainterResources_androidKt.painterResource(
                        composer,
                        (model as EmailPasswordModel).showPasswordButtonState.uri
                    )
                    val modifier = OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 2f, 7f, 0f, 0f, 12)
                    val size = 17f
                    // Width and height are both set to 17 on top of the padded modifier, which
                    // gives a square icon.
                    val sizedModifier = SizeKt.height_3ABfNKs(SizeKt.width_3ABfNKs(modifier, size), size)
                    val contentScale = ContentScale.Companion.FillBounds
                    // In this branch onNavigate holds a MutableState of Color rather than a
                    // callback, and reading its value during composition makes this image
                    // recompose when the colour changes.
                    val tint = ((onNavigate as MutableState<*>).value as Color).value
                    ImageKt.Image(
                        painter, "", sizedModifier, null, contentScale, 0f,
                        BlendModeColorFilter(tint, 5), composer, 25008, 40
                    )
                }
            }
        }
        // The result is always Unit, because the lambda draws through the composer and has nothing
        // to return.
        return Unit
    }
}
