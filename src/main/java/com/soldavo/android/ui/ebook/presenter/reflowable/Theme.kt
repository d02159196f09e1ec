/*
 * Lists reader color themes, each tied to a style resource and to an optional dialog style, and
 * reads a style's text and background colors into hex strings for the ebook page. Five fixed
 * themes return their own style ids. SYSTEM asks Framework.deviceConfiguration whether the device
 * is in dark mode and forwards to DARK or LIGHT. Every palette comes from innerGetThemePalette,
 * which turns read failures into empty strings instead of throwing.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.content.Context
import com.soldavo.android.R
import com.soldavo.android.service.Framework

enum class Theme {

    LIGHT {
        override val themeResourceId: Int
            get() = R.style.ReflowableEbookReader_Light

        override fun getThemePalette(context: Context) = innerGetThemePalette(context, themeResourceId)

        // 0 marks that this theme has no separate dialog style; only SEPIA and MINT set one.
        override val dialogTheme = 0
    },

    DARK {
        override val themeResourceId: Int
            get() = R.style.ReflowableEbookReader_Dark

        override fun getThemePalette(context: Context) = innerGetThemePalette(context, themeResourceId)

        override val dialogTheme = 0
    },

    GRAY {
        override val themeResourceId: Int
            get() = R.style.ReflowableEbookReader_Gray

        override fun getThemePalette(context: Context) = innerGetThemePalette(context, themeResourceId)

        override val dialogTheme = 0
    },

    SEPIA {
        override val themeResourceId: Int
            get() = R.style.ReflowableEbookReader_Sepia

        override fun getThemePalette(context: Context) = innerGetThemePalette(context, themeResourceId)

        override val dialogTheme = R.style.ReflowableEbookReader_Sepia_Dialog
    },

    MINT {
        override val themeResourceId: Int
            get() = R.style.ReflowableEbookReader_Mint

        override fun getThemePalette(context: Context) = innerGetThemePalette(context, themeResourceId)

        override val dialogTheme = R.style.ReflowableEbookReader_Mint_Dialog
    },

    /**
     * Each SYSTEM member checks dark mode again on every access, so its result can change between
     * calls if the device setting changes.
     */
    SYSTEM {
        override val themeResourceId: Int
            get() = if (Framework.deviceConfiguration.isDeviceInDarkMode()) {
                DARK.themeResourceId
            } else {
                LIGHT.themeResourceId
            }

        override fun getThemePalette(context: Context) = if (Framework.deviceConfiguration.isDeviceInDarkMode()) {
            DARK.getThemePalette(context)
        } else {
            LIGHT.getThemePalette(context)
        }

        override val dialogTheme: Int
            get() = if (Framework.deviceConfiguration.isDeviceInDarkMode()) {
                DARK.dialogTheme
            } else {
                LIGHT.dialogTheme
            }
    };

    abstract val themeResourceId: Int

    abstract val dialogTheme: Int

    abstract fun getThemePalette(context: Context): ThemePalette

    /**
     * Resolves ebookTextColorPrimary and windowBackground from the given style, at indexes 0 and 1
     * in that order, and formats each as #RRGGBB. If any read throws, both strings in the returned
     * palette are empty.
     */
    fun innerGetThemePalette(context: Context, resourceId: Int): ThemePalette {
        try {
            val array = context.theme.obtainStyledAttributes(
                resourceId,
                intArrayOf(
                    R.attr.ebookTextColorPrimary,
                    android.R.attr.windowBackground
                )
            )

            // An attribute the style does not define reads as 0, which formats as #000000.
            val textColorValue = array.getColor(0, 0)
            val textColor = try {
                // Masking drops the alpha byte, so 0xFF1A2B3C formats as #1A2B3C. A failed format
                // empties only this color's string.
                String.format("#%06X", (0xFFFFFF and textColorValue))
            } catch (e: Throwable) {
                ""
            }

            // The typed array is recycled right after the last read, whether or not that read
            // succeeds.
            val bgColorValue = try {
                array.getColor(1, 0)
            } finally {
                array.recycle()
            }
            val bgColor = try {
                String.format("#%06X", (0xFFFFFF and bgColorValue))
            } catch (e: Throwable) {
                ""
            }

            return ThemePalette(textColor, bgColor)
        } catch (e: Throwable) {
        }

        return ThemePalette("", "")
    }

    /**
     * Holds colors as #RRGGBB strings, which are empty when they could not be read.
     */
    class ThemePalette(val textColor: String, val bgColor: String)

}
