/*
 * Blurs a bitmap off the main thread and hands it to a leanback details background controller. The
 * source is shrunk by a fixed factor before the blur. Back on the main thread, the controller gets
 * the bitmap as its cover if one was produced, and parallax is enabled either way.
 */
package com.soldavo.android.task.v2.leanback;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.leanback.app.DetailsFragmentBackgroundController;

import com.soldavo.android.util.BlurUtilKt;

import java.lang.ref.SoftReference;

public final class BlurImageTask extends AsyncTask<Void, Void, Bitmap> {
  private final Bitmap src;
  private final int factor;
  /**
   * The controller is held only softly, so if it has been cleared by onPostExecute, the result is
   * discarded and parallax is not enabled.
   */
  private final SoftReference<DetailsFragmentBackgroundController> softReference;

  public BlurImageTask(Bitmap src, DetailsFragmentBackgroundController controller) {
    // Public callers always get a downscale factor of 4.
    this(src, 4, controller);
  }

  @Override
  protected final Bitmap doInBackground(Void[] params) {
    return createBlurredBitmap();
  }

  @Override
  protected final void onPostExecute(Bitmap bitmap) {
    DetailsFragmentBackgroundController controller = softReference.get();
    if (controller != null) {
      if (bitmap != null) {
        controller.setCoverBitmap(bitmap);
      }
      controller.enableParallax();
    }
  }

  private BlurImageTask(Bitmap src, int factor, DetailsFragmentBackgroundController controller) {
    this.src = src;
    this.factor = factor;
    this.softReference = new SoftReference<>(controller);
  }

  private Bitmap createBlurredBitmap() {
    // With factor 4 and a 1920x1080 source, the whole image is scaled down to 480x270.
    final int width = src.getWidth() / factor;
    final int height = src.getHeight() / factor;

    Bitmap bitmap = null;
    // Any failure, including a zero size from a source narrower than the factor, yields null.
    try {
      bitmap = BlurUtilKt.blurBitmap(Bitmap.createScaledBitmap(src, width, height, true), 20, "#6f000000");
    } catch (Throwable ignored) {
    }
    return bitmap;
  }
}
