/*
 * Runs as a coroutine body with no suspension points, so the finished bitmap is returned straight
 * from invokeSuspend. invoke first calls create, so each run uses a fresh instance that shares
 * only the captured bitmap. The bitmap is shrunk before blurring, and any exception falls back to
 * a blank bitmap.
 */
package o.com.soldavo.android.compose.tv.UtilityFunctions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

import com.soldavo.android.util.blurBitmap

import kotlin.ResultKt
import kotlin.Unit
import com.soldavo.android.ui.toolkit.UnsignedKt
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope as UnusedScope
import kotlinx.coroutines.CoroutineScope

// Coroutine block that returns a half-size blurred copy of a bitmap, or a blank bitmap of that size if blurring fails
class BlurBitmapLambda(val thisBlur: Bitmap, completion: Continuation<*>?) :
    SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<*>, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<*> =
        BlurBitmapLambda(thisBlur, completion)

    override fun invoke(scope: CoroutineScope, completion: Continuation<*>): Any? =
        (create(scope, completion) as BlurBitmapLambda).invokeSuspend(Unit.INSTANCE)

    public override fun invokeSuspend(result: Any?): Any? {
        // Rethrows a failed resume value before any work starts.
        ResultKt.throwOnFailure(result)
        val bitmapHeight = 0.5f
        val bitmapWidth = bitmapHeight
        // A 1920×1080 source gives 0.5 × 1920 = 960 and 0.5 × 1080 = 540 before
        // UnsignedKt.roundToInt.
        val scaledWidth = UnsignedKt.roundToInt(bitmapWidth * thisBlur.width)
        val scaledHeight = UnsignedKt.roundToInt(bitmapHeight * thisBlur.height)
        // Filter false skips bilinear filtering when shrinking.
        val tmpBackground = Bitmap.createScaledBitmap(thisBlur, scaledWidth, scaledHeight, false)
        return try {
            // The !! turns a null result into a NullPointerException, so a null also falls into
            // the catch below.
            val tmp = blurBitmap(tmpBackground, 25, "#99000000")!!
            tmp
        } catch (e: Exception) {
            // The fallback has the same scaled size a blurred result would have.
            Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888).apply {
                val canvas = Canvas(this)
                canvas.drawColor(Color.TRANSPARENT)
            }
        }
    }

}
