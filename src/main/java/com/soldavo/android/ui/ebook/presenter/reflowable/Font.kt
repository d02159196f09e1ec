/*
 * Lists the fonts a reader can select, each naming a font resource, its MIME type and a display
 * label.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import com.soldavo.android.R

enum class Font(
    val resourceId: Int,
    val mimeType: String,
    val label: String
) {
    /**
     * DEFAULT carries resource id 0, which Android never assigns, so it points at no bundled file.
     * Every other entry is TrueType except DYSLEXIC.
     */
    DEFAULT(0, "", "Default"),
    BREE_SERIF(R.font.bree_serif, "font/ttf", "Bree Serif"),
    DYSLEXIC(R.font.dyslexic, "font/otf", "Dyslexic"),
    HEEBO(R.font.heebo, "font/ttf", "Heebo"),
    LATO(R.font.lato, "font/ttf", "Lato"),
    LITERATA(R.font.literata, "font/ttf", "Literata"),
    LORA(R.font.lora, "font/ttf", "Lora"),
    MERRIWEATHER(R.font.merriweather, "font/ttf", "Merriweather"),
    NOTO_SERIF(R.font.noto_serif, "font/ttf", "Noto Serif"),
    NOTO_SANS(R.font.noto_sans, "font/ttf", "Noto Sans"),
    OPEN_SANS(R.font.open_sans, "font/ttf", "Open Sans"),
    POPPINS(R.font.poppins, "font/ttf", "Poppins"),
    ROBOTO(R.font.roboto, "font/ttf", "Roboto"),
    ROBOTO_MONO(R.font.roboto_mono, "font/ttf", "Roboto Mono"),
    ROBOTO_SLAB(R.font.roboto_slab, "font/ttf", "Roboto Slab")
}
