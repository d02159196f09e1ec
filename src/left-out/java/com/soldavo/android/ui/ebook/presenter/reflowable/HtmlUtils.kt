/*
 * Builds the two text assets a reflowable ebook page loads: a JavaScript bundle as bytes and a CSS
 * stylesheet as a string. Both read layout numbers from an EbookResourceManager's htmlSpecs and
 * branch on reader orientation and chromeVersion. Because of this, the script's globals and the
 * stylesheet agree on column width, body margins and the literals 'hoopla-container' and
 * 'hoopla-highlight-search-result'. The script uses the manager its caller passes in. The
 * stylesheet creates its own manager and takes its Context from FrameworkServiceFactory.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.content.Context
import android.util.TypedValue

import com.soldavo.android.R
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

import java.io.ByteArrayOutputStream

import org.apache.commons.io.IOUtils

class HtmlUtils
{
    companion object
    {
        // Returns one byte array: a generated line of JavaScript globals followed by three raw
        // resources, joined with no separator. Any exception or error while building it is caught
        // and yields an empty array, never a partial bundle, because output is only returned after
        // every part is written.
        fun getMainJavascriptFileAsByteArray(context: Context, resourceManager: EbookResourceManager): ByteArray
        {
            return try
            {
                val specs = resourceManager.htmlSpecs

                // Emits a single var statement ending in ';' with no newline, so the first raw
                // file's text follows on the same line. For example, a columnWidth of 300 ends the
                // line with ',columnWidth=300;'.
                val globalVariablesLine = (
                        "var " +
                                "spreadWidth=${specs.spreadWidth}" +
                                ",bodyMarginRL=${specs.marginRL}" +
                                ",bodyMarginTB=${specs.marginTB}" +
                                ",windowWidth=${specs.windowWidth}" +
                                ",windowHeight=${specs.windowHeight}" +
                                ",divContainerId='hoopla-container'" +
                                ",baseCfiUrlParamId='baseCfi'" +
                                ",anchorUrlParamId='anchorId'" +
                                ",pageUrlParamId='page'" +
                                ",cfiUrlParamId='cfi'" +
                                ",lastPageUrlParamId='lastPage'" +
                                ",searchResultUrlParamId='searchResult'" +
                                ",defaultHighlightCssClassName='${resourceManager.defaultHighlightStyle.cssClassName}'" +
                                ",searchResultHighlightClassName='hoopla-highlight-search-result'" +
                                ",columnWidth=${specs.columnWidth}" +
                                ";"
                        ).toByteArray()

                // Only HORIZONTAL picks the horizontal main script; every other orientation value
                // falls to the vertical one.
                val resourceFile = if (resourceManager.readerOrientation == ReaderOrientation.HORIZONTAL) R.raw.ebook_reflowable_display_main_horiz else R.raw.ebook_reflowable_display_main_vert

                // The globals come first so their declarations precede the bundled scripts. Each
                // stream is read fully and closed by use. The last entry uses the
                // without-transformer resource when chromeVersion is below 70, and the other one
                // from 70 up.
                val javascriptFiles = listOf(
                    globalVariablesLine,
                    // main display js file
                    context.resources.openRawResource(resourceFile).use { IOUtils.toByteArray(it) },

                    // js functions file
                    context.resources.openRawResource(R.raw.readium_shared_js_views_internal).use { IOUtils.toByteArray(it) },

                    context.resources.openRawResource(if (resourceManager.chromeVersion < 70) R.raw.ebook_reflow_without_transformer_cm else R.raw.ebook_reflow_cm).use { IOUtils.toByteArray(it) }
                )

                // let's concatenate the files and return the file
                val output = ByteArrayOutputStream(javascriptFiles.sumBy { it.size })
                // The stream was presized to the summed lengths, so these writes fill it without
                // growing the buffer.
                for (file in javascriptFiles)
                {
                    output.write(file)
                }
                output.toByteArray()
            }
            catch (e: Throwable)
            {
                byteArrayOf()
            }
        }

        // Appends rule blocks in a fixed order. Later blocks override earlier ones of equal
        // specificity, so moving blocks can change which theme or media rule wins.
        fun generateHooplaCss(): String
        {
            val resources = FrameworkServiceFactory.getInstance().context.resources
            // A new manager is created here rather than passed in, so every value below is
            // whatever it reports at call time.
            val resourceManager = EbookResourceManager()
            val lineHeight = resourceManager.lineHeight
            val fontSize = resourceManager.fontSize
            val htmlSpecs = resourceManager.htmlSpecs
            val font = resourceManager.font
            val theme = resourceManager.theme
            val themePalette = theme.getThemePalette(FrameworkServiceFactory.getInstance().context)
            val justification = resourceManager.justification

            // Light and sepia themes draw the five colour highlight styles fully opaque, and every
            // other theme uses 0.7. The search-result highlight ignores this and always uses 0.7.
            val highlightOpacity = when (theme) {
                Theme.LIGHT,
                Theme.SEPIA -> 1.0f
                else -> 0.7f
            }

            val hooplaCFI = StringBuilder()

            // A non-default font is declared under its enum name and loaded from the /hoopla-font/
            // path. The element rule further down references the same font.name, so the two must
            // match.
            if (font != Font.DEFAULT) hooplaCFI.append(
                "@font-face\n" +
                        "{\n" +
                        "\tfont-family: ${font.name};\n" +
                        "\tsrc: url(/hoopla-font/${font.name});\n" +
                        "\tfont-style: normal;\n" +
                        "\tfont-weight: normal;\n" +
                        "}\n" +
                        "\n"
            )

            // Font size is written straight as px; for example, 18 gives 'font-size: 18px;'.
            hooplaCFI.append(
                "html {\n" +
                        "\tpadding: 0 !important;\n" +
                        "\tmargin: 0 !important;\n" +
                        "\tfont-size: ${fontSize}px;\n" +
                        "\t" + (if (lineHeight == LineHeight.DEFAULT)
                    "line-height: inherit;\n" else {
                    // The non-default line height comes from the float stored in its resource,
                    // resolved through references; a resource holding 1.5 becomes 'line-height:
                    // 1.5em;'.
                    val typedValue = TypedValue()
                    FrameworkServiceFactory.getInstance().context.resources.getValue(lineHeight.lineHeightResourceId, typedValue, true)
                    "line-height: ${typedValue.float}em;\n"
                })  +
                        "}\n"
            )

            // Top and bottom margins use marginTB and left and right use marginRL. These are the
            // same values the script receives as bodyMarginTB and bodyMarginRL.
            hooplaCFI.append(
                "\nbody {\n" +
                        "\tpadding: 0 !important;\n" +
                        "\tmargin: ${htmlSpecs.marginTB}px ${htmlSpecs.marginRL}px !important;\n" +
                        "\twidth: initial;\n" +
                        "\theight: initial;\n" +
                        "\tmax-width: initial;\n" +
                        "\tmax-height: initial;\n" +
                        "}\n"
            )

            // The container's fixed height, column width and gap lay content out in CSS columns,
            // with overflow hidden. columnWidth is the same number exported to the script.
            hooplaCFI.append(
                "\n#hoopla-container {\n" +
                        "\tposition: relative;\n" +
                        "\tpadding: 0 !important;\n" +
                        "\tmargin: 0 !important;\n" +
                        "\theight: ${htmlSpecs.columnHeight}px !important;\n" +
                        "\tcolumn-width: ${htmlSpecs.columnWidth}px !important;\n" +
                        "\t-webkit-column-width: ${htmlSpecs.columnWidth}px !important;\n" +
                        "\tcolumn-gap: ${htmlSpecs.columnGap}px !important;\n" +
                        "\t-webkit-column-gap: ${htmlSpecs.columnGap}px !important;\n" +
                        "\toverflow: hidden !important;\n" +
                        "}\n"
            )

            // The five styled classes share one template and differ only in colour, converted from
            // resource ints to CSS strings by ColorUtils.
            hooplaCFI.append(getHighlightCss("hoopla-highlight-search-result", "yellow", 0.7f))
            hooplaCFI.append(getHighlightCss("hoopla-highlight-style-1", ColorUtils.convertColorIntToColorString(resources.getColor(R.color.colorHighlightStyle1)), highlightOpacity))
            hooplaCFI.append(getHighlightCss("hoopla-highlight-style-2", ColorUtils.convertColorIntToColorString(resources.getColor(R.color.colorHighlightStyle2)), highlightOpacity))
            hooplaCFI.append(getHighlightCss("hoopla-highlight-style-3", ColorUtils.convertColorIntToColorString(resources.getColor(R.color.colorHighlightStyle3)), highlightOpacity))
            hooplaCFI.append(getHighlightCss("hoopla-highlight-style-4", ColorUtils.convertColorIntToColorString(resources.getColor(R.color.colorHighlightStyle4)), highlightOpacity))
            hooplaCFI.append(getHighlightCss("hoopla-highlight-style-5", ColorUtils.convertColorIntToColorString(resources.getColor(R.color.colorHighlightStyle5)), highlightOpacity))
            // Style 6 is written out by hand because it draws a 2px bottom border in the
            // red-underline colour instead of a background fill. Its opacity is a fixed 0.8
            // regardless of theme.
            hooplaCFI.append(
                "\n.hoopla-highlight-style-6 {\n" +
                        "\tposition: absolute !important;\n" +
                        "\topacity: 0.8 !important;\n" +
                        "\tz-index: -1 !important;\n" +
                        "border-bottom: 2px solid ${ColorUtils.convertColorIntToColorString(resources.getColor(R.color.colorHighlightStyleRedUnderline))};\n" +
                        "}\n"
            )

            // Tables are capped at one column width so they are no wider than a column.
            hooplaCFI.append(
                "\ntable {\n" +
                        "\ttable-layout: auto;\n" +
                        "\tmax-width: ${htmlSpecs.columnWidth}px !important;\n" +
                        "}\n"
            )
            hooplaCFI.append(
                "\npre {\n" +
                        "\twhite-space: pre-wrap; !important;\n" +
                        "}\n"
            )
            // Horizontal layout bounds media by maxImageWidth and maxImageHeight. Below
            // chromeVersion 50 it forces width auto; otherwise it uses object-fit: contain.
            // Vertical layout limits width to the container and keeps the aspect ratio with auto
            // height.
            if (resourceManager.readerOrientation == ReaderOrientation.HORIZONTAL) {
                if (resourceManager.chromeVersion < 50)
                    hooplaCFI.append(
                    "\nimg, image, video, audio, canvas {\n" +
                            "\twidth: auto !important;\n" +
                            "\tmax-width: ${htmlSpecs.maxImageWidth}px !important;\n" +
                            "\tmax-height: ${htmlSpecs.maxImageHeight}px !important;\n" +
                            "}\n"
                ) else
                    hooplaCFI.append(
                    "\nimg, image, video, audio, canvas {\n" +
                            "\tmax-width: ${htmlSpecs.maxImageWidth}px !important;\n" +
                            "\tmax-height: ${htmlSpecs.maxImageHeight}px !important;\n" +
                            "\tobject-fit: contain !important;\n" +
                            "}\n"
                )
            } else
                hooplaCFI.append(
                "\nimg, image, video, audio, canvas {\n" +
                        "\tmax-width: 100% !important;\n" +
                        "\theight: auto;\n" +
                        "\tobject-fit: scale-down;\n" +
                        "}\n"
            )

            // One rule over nearly every element applies the reader options. Each option line is
            // added only when it differs from the default; light theme, default font, default
            // justification and non-bold yield just the word-break line. Non-light themes also set
            // text colour and reset element backgrounds to initial.
            hooplaCFI.append(
                "\nhtml, body, div, span, applet, object, iframe, h1, h2, h3, h4, h5, h6, p, blockquote, pre, a, abbr, acronym, address, big, cite, code, del, dfn, em, img, ins, kbd, q, s, samp, small, strike, strong, sub, sup, tt, var, b, u, i, center, dl, dt, dd, ol, ul, li, fieldset, form, label, legend, table, caption, tbody, tfoot, thead, tr, th, td, article, aside, canvas, details, embed, figure, figcaption, footer, header, hgroup, menu, nav, output, ruby, section, summary, time, mark, audio, video {\n" +
                        "\tword-break: break-word;\n" +
                        (if (resourceManager.boldText) "\tfont-weight: bold !important;\n" else "") +
                        (if (font != Font.DEFAULT) "\tfont-family: ${font.name} !important;\n" else "") +
                        (if (theme != Theme.LIGHT) "\tcolor:${themePalette.textColor} !important;\n\tbackground-color: initial !important;\n" else "") +
                        (if (justification != Justification.DEFAULT) "\ttext-align: ${justification.getCssValue()} !important;\n" else "") +
                        "}"
            )

            // This must come after the element rule, which sets html's background-color to initial
            // with !important; at equal specificity the later themed rule wins. Links keep an
            // underline in the text colour because the element rule recolours all text.
            if (theme != Theme.LIGHT)
            {
                hooplaCFI.append(
                    "\nhtml {\n" +
                            "\tbackground-color: ${themePalette.bgColor} !important;\n" +
                            "}\n"
                )

                hooplaCFI.append(
                    "\na:link {\n" +
                            "\ttext-decoration: underline !important;\n" +
                            "\ttext-decoration-color: ${themePalette.textColor} !important;\n" +
                            "}\n"
                )
            }

            return hooplaCFI.toString()
        }

        // Builds one absolutely positioned class drawn behind content at z-index -1. Opacity is
        // printed with Kotlin's float formatting, so 1.0f gives '1.0'.
        private fun getHighlightCss(highlightClassName: String, highlightColorString: String, opacity: Float): String {
            return "\n.$highlightClassName {\n" +
                    "\tposition: absolute !important;\n" +
                    "\topacity: $opacity !important;\n" +
                    "\tz-index: -1 !important;\n" +
                    "\tbackground-color: $highlightColorString !important;\n" +
                    "}\n"
        }
    }
}
