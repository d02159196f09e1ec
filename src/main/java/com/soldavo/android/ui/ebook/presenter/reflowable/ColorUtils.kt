package com.soldavo.android.ui.ebook.presenter.reflowable

class ColorUtils {

  companion object {
    fun convertColorIntToColorString(colorInt: Int): String {

      var rgb: String = ""
      try {
        // drop the alpha channel and format as #RRGGBB
        rgb = String.format("#%06X", 0xFFFFFF and colorInt)
      } catch (throwable: Throwable) {
      }

      return rgb
    }
  }

}
