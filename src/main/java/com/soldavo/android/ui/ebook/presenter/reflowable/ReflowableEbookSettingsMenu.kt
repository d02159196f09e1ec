/*
 * Builds the reader's settings popup. It inflates the settings layout, seeds each control from the
 * preferences held by resourceManager, and attaches listeners that turn a user change into a
 * ReaderSettings naming only the changed field. Changes are reported through the nullable
 * callback. Because that can only be assigned after construction, any listener firing during init
 * reaches no callback. The justification, line height and margin chip groups keep their current
 * selection in a Ref.IntRef, so reselecting the same chip is ignored and an emptied group snaps
 * back to its last choice.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.PopupWindow
import android.widget.SeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.soldavo.android.R
import com.soldavo.android.ui.widget.SingleSelectViewGroup
import kotlin.jvm.internal.Ref
import com.soldavo.android.ui.recyclerview.SharedGlobalLayoutListener
import com.soldavo.android.ui.util.BrightnessDeviceCheckedListener
import com.soldavo.android.ui.util.FontGroupCheckedListener

/**
 * In this init, container serves only as the inflation parent, with attachToRoot false. The layout
 * takes its layout params from it without being added to it.
 */
class ReflowableEbookSettingsMenu(context: Context, val container: ViewGroup) : PopupWindow(context) {

    /**
     * Supplies the saved preferences, a Resources instance and the orientation flag read during
     * init.
     */
    val resourceManager = EbookResourceManager()

    /**
     * Receiver that this menu and its separate listener classes report to.
     */
    interface Callback {
        fun onEbookSettingsChanged(ebookSettings: ReaderSettings)
        fun onScreenBrightnessChanged(brightness: Float)
        fun isTalkbackEnabled(): Boolean
    }

    /**
     * Stays null until the owner assigns it after construction, so the safe calls make every
     * report during init a no-op. The listener classes read it at event time, not when they are
     * created.
     */
    var callback: ReflowableEbookSettingsMenu.Callback? = null

    init {
        val layoutInflater: LayoutInflater = LayoutInflater.from(context)
        val contentView: View = layoutInflater.inflate(R.layout.ebook_menu_settings, container, false)
        val viewContext: Context = contentView.context
        val resources: Resources = viewContext.resources
        val preferences: SharedPreferences = resourceManager.prefs

        // font
        val selectedFont: Font = Font.valueOf(
            preferences.getString("key-font", Font.DEFAULT.name) ?: Font.DEFAULT.name
        )
        val fontGroup: ChipGroup = contentView.findViewById(R.id.font_group)
        // Shared mutable box for the font listener. It starts at the saved font's ordinal, which
        // doubles as that chip's view id.
        val selectedFontRef = Ref.IntRef()
        selectedFontRef.element = selectedFont.ordinal
        val fonts = Font.values()
        var i = 0
        while (i < fonts.size) {
            val font: Font = fonts[i]
            val chip = Chip(viewContext)
            // Chip ids are enum ordinals, so checking an ordinal selects the matching chip.
            chip.id = font.ordinal
            chip.text = font.label
            // DEFAULT and any font not listed fall through to the generic description.
            chip.contentDescription = resources.getString(
                when (font) {
                    Font.BREE_SERIF -> R.string.bree_serif_font_content_description
                    Font.DYSLEXIC -> R.string.dyslexic_font_content_description
                    Font.HEEBO -> R.string.heebo_font_content_description
                    Font.LATO -> R.string.lato_font_content_description
                    Font.LITERATA -> R.string.literata_font_content_description
                    Font.LORA -> R.string.lora_font_content_description
                    Font.MERRIWEATHER -> R.string.merriweather_font_content_description
                    Font.NOTO_SANS -> R.string.noto_sans_font_content_description
                    Font.NOTO_SERIF -> R.string.noto_serif_font_content_description
                    Font.OPEN_SANS -> R.string.open_sans_font_content_description
                    Font.POPPINS -> R.string.poppins_font_content_description
                    Font.ROBOTO -> R.string.roboto_font_content_description
                    Font.ROBOTO_MONO -> R.string.roboto_mono_font_content_description
                    Font.ROBOTO_SLAB -> R.string.roboto_slab_font_content_description
                    else -> R.string.default_font_content_description
                }
            )
            // DEFAULT keeps the chip's inherited typeface. Every other font previews itself
            // through its own font resource.
            if (font != Font.DEFAULT) {
                chip.typeface = ResourcesCompat.getFont(viewContext, font.resourceId)
            }
            fontGroup.addView(chip)
            // Only a saved font past the first enum entry registers a SharedGlobalLayoutListener on the
            // group's layout pass.
            if (font == selectedFont && font.ordinal > 0) {
                fontGroup.viewTreeObserver.addOnGlobalLayoutListener(
                    SharedGlobalLayoutListener(2, fontGroup, chip)
                )
            }
            i++
        }
        fontGroup.setOnCheckedChangeListener(
            FontGroupCheckedListener(
                selectedFontRef,
                this@ReflowableEbookSettingsMenu
            )
        )
        // The saved font is checked only after FontGroupCheckedListener is attached, using the
        // same id held in selectedFontRef.
        fontGroup.check(selectedFontRef.element)

        // bold text
        val boldTextToggle: SwitchCompat = contentView.findViewById(R.id.bold_text)
        // The saved state is applied before the listener exists, so restoring it sends no change.
        boldTextToggle.isChecked = preferences.getBoolean(
            "key-bold-text",
            false
        )
        boldTextToggle.setOnCheckedChangeListener { _, checked ->
            this@ReflowableEbookSettingsMenu.callback?.run {
                onEbookSettingsChanged(
                    ReaderSettings(
                        boldText = checked
                    )
                )
            }
        }

        // theme
        val themeGroup: SingleSelectViewGroup = contentView.findViewById(R.id.theme_group)
        // Maps the selected item's view id to a theme. Any id not listed yields LIGHT.
        themeGroup.setOnItemSelectedListener { id ->
            callback?.onEbookSettingsChanged(
                ReaderSettings(
                    theme = when (id) {
                        R.id.dark_theme -> Theme.DARK
                        R.id.gray_theme -> Theme.GRAY
                        R.id.sepia_theme -> Theme.SEPIA
                        R.id.mint_theme -> Theme.MINT
                        else -> Theme.LIGHT
                    }
                )
            )
        }

        // brightness
        val screenBrightnessSeekbar: SeekBar = contentView.findViewById(R.id.screen_brightness)
        val deviceBrightnessCheckbox: CheckBox = contentView.findViewById(R.id.device_screen_brightness)
        // -1 marks use of the device brightness. The catch also yields -1 when the stored value
        // cannot be read as a float, for example when it was written as another type.
        val savedScreenBrightness: Float = try {
            preferences.getFloat("key-screen-brightness", -1f)
        } catch (e: Throwable) {
            -1f
        }
        // Any negative value, not just -1, selects device brightness.
        val usingDeviceBrightness: Boolean = savedScreenBrightness < 0
        val updateScreenBrightness = ReflowableBookPresenterCallback(1, viewContext)
        // Device mode shows 70 on the disabled bar. Otherwise a saved 0.45 becomes progress 45,
        // the inverse of the listener's division by 100.
        screenBrightnessSeekbar.progress =
            if (usingDeviceBrightness) Math.round(70f)
            else Math.round(savedScreenBrightness * 100)
        // The listener is attached after progress is set, so restoring the saved value pushes no
        // brightness update.
        screenBrightnessSeekbar.setOnSeekBarChangeListener(
            BrightnessSeekBarListener(
                updateScreenBrightness,
                screenBrightnessSeekbar,
                this@ReflowableEbookSettingsMenu
            )
        )
        // The bar is editable only when a custom brightness is saved, and the checkbox shows the
        // opposite. Toggling is left to BrightnessDeviceCheckedListener, which receives the bar
        // and the same updater.
        screenBrightnessSeekbar.isEnabled = !usingDeviceBrightness
        deviceBrightnessCheckbox.isChecked = usingDeviceBrightness
        deviceBrightnessCheckbox.setOnCheckedChangeListener(
            BrightnessDeviceCheckedListener(
                screenBrightnessSeekbar,
                updateScreenBrightness,
                this@ReflowableEbookSettingsMenu
            )
        )

        // font size
        val fontSizeSeekbar: SeekBar = contentView.findViewById(R.id.font_size)
        // The bounds come from the view's resources, while the default comes from
        // resourceManager's resources.
        val minFontSize: Int = contentView.resources.getInteger(R.integer.min_font_size)
        val maxFontSize: Int = contentView.resources.getInteger(R.integer.max_font_size)
        val defaultFontSize: Int = resourceManager.resources.getInteger(R.integer.default_font_size)
        // Falls back to the default when the key is missing or holds a value that cannot be read
        // as an int.
        val savedFontSize: Int = try {
            preferences.getInt(
                "key-font-size",
                defaultFontSize
            )
        } catch (e: Throwable) {
            defaultFontSize
        }
        // The bar works in offsets from the minimum. With bounds 10 and 30 and a saved size of 16,
        // max is 20 and progress is 6, which FontSizeSeekBarListener turns back into 10 + 6 = 16.
        // A saved size outside the bounds is clamped by the SeekBar to its range.
        fontSizeSeekbar.max = maxFontSize - minFontSize
        fontSizeSeekbar.progress = savedFontSize - minFontSize
        fontSizeSeekbar.setOnSeekBarChangeListener(
            FontSizeSeekBarListener(
                this@ReflowableEbookSettingsMenu,
                fontSizeSeekbar,
                minFontSize
            )
        )

        // justification
        val savedJustification: Justification = try {
            // An unknown name or any read failure falls back to DEFAULT.
            Justification.valueOf(preferences.getString("key-justification", Justification.DEFAULT.name)!!)
        } catch (e: Throwable) {
            Justification.DEFAULT
        }
        val justificationGroup: ChipGroup = contentView.findViewById(R.id.justification_group)
        // This when covers the enum exhaustively, so adding a Justification value requires a chip
        // id here.
        val savedJustificationId: Int = when (savedJustification) {
            Justification.DEFAULT -> R.id.justification_default
            Justification.LEFT -> R.id.justification_left
            Justification.FULL -> R.id.justification_full
        }
        // Holds the currently checked chip id so the listener can tell a real change from a
        // repeat.
        val checkedJustificationId = Ref.IntRef()
        checkedJustificationId.element = savedJustificationId
        justificationGroup.setOnCheckedChangeListener { group, checkedId ->
            val referenceId: Int = checkedJustificationId.element
            // -1 means the group was cleared. Re-checking the stored id fires this listener again
            // with a matching id, which sends nothing and keeps one option selected.
            if (checkedId == -1) {
                justificationGroup.check(referenceId)
            } else if (checkedId != referenceId) {
                checkedJustificationId.element = checkedId
                callback?.run {
                    onEbookSettingsChanged(
                        ReaderSettings(
                            justification =
                            when (checkedId) {
                                R.id.justification_left -> Justification.LEFT
                                R.id.justification_full -> Justification.FULL
                                else -> Justification.DEFAULT
                            }
                        )
                    )
                }
            }
        }
        // Checking the saved id after attaching the listener hits the equality guard, so
        // initialization reports nothing.
        justificationGroup.check(checkedJustificationId.element)

        // line height
        val savedLineHeight: LineHeight = try {
            // Follows the justification pattern: the saved name falls back to DEFAULT, the id
            // mapping is exhaustive, and an IntRef guards against repeats and an empty selection.
            LineHeight.valueOf(preferences.getString("key-line-height", LineHeight.DEFAULT.name)!!)
        } catch (e: Throwable) {
            LineHeight.DEFAULT
        }
        val lineHeightGroup: ChipGroup = contentView.findViewById(R.id.line_height_group)
        val savedLineHeightId: Int = when (savedLineHeight) {
            LineHeight.DEFAULT -> R.id.default_line_height
            LineHeight.SMALL -> R.id.thin_line_height
            LineHeight.MEDIUM -> R.id.medium_line_height
            LineHeight.LARGE -> R.id.thick_line_height
        }
        val checkedLineHeightId = Ref.IntRef()
        checkedLineHeightId.element = savedLineHeightId
        lineHeightGroup.setOnCheckedChangeListener { group, checkedId ->
            val referenceId: Int = checkedLineHeightId.element
            if (checkedId == -1) {
                lineHeightGroup.check(referenceId)
            } else if (checkedId != referenceId) {
                checkedLineHeightId.element = checkedId
                callback?.run {
                    onEbookSettingsChanged(
                        ReaderSettings(
                            lineHeight =
                            when (checkedId) {
                                R.id.thin_line_height -> LineHeight.SMALL
                                R.id.medium_line_height -> LineHeight.MEDIUM
                                R.id.thick_line_height -> LineHeight.LARGE
                                else -> LineHeight.DEFAULT
                            }
                        )
                    )
                }
            }
        }
        lineHeightGroup.check(checkedLineHeightId.element)

        // margins
        val savedMargin: Margin = try {
            // An unreadable or unknown saved margin falls back to MEDIUM, which is also the
            // listener's catch-all mapping.
            Margin.valueOf(preferences.getString("key-margin", "") ?: "")
        } catch (e: Throwable) {
            Margin.MEDIUM
        }
        val marginGroup: ChipGroup = contentView.findViewById(R.id.margin_group)
        val savedMarginId: Int = when (savedMargin) {
            Margin.SMALL -> R.id.thin_margins
            Margin.MEDIUM -> R.id.medium_margins
            Margin.LARGE -> R.id.thick_margins
        }
        val checkedMarginId = Ref.IntRef()
        checkedMarginId.element = savedMarginId
        // Medium has no explicit case here: any id other than thin or thick reports MEDIUM.
        marginGroup.setOnCheckedChangeListener { group, checkedId ->
            val referenceId: Int = checkedMarginId.element
            if (checkedId == -1) {
                marginGroup.check(referenceId)
            } else if (checkedId != referenceId) {
                checkedMarginId.element = checkedId
                callback?.run {
                    onEbookSettingsChanged(
                        ReaderSettings(
                            margin =
                            when (checkedId) {
                                R.id.thin_margins -> Margin.SMALL
                                R.id.thick_margins -> Margin.LARGE
                                else -> Margin.MEDIUM
                            }
                        )
                    )
                }
            }
        }
        marginGroup.check(checkedMarginId.element)

        // double columns
        if (!resourceManager.portraitOrientation) {
            // Double columns can be toggled only when not in portrait. In portrait the switch is
            // disabled and gets no listener.
            val doubleColumnToggle: SwitchCompat = contentView.findViewById(R.id.double_columns)
            doubleColumnToggle.isChecked = preferences.getBoolean("key-double-colummns", false)
            // This is a click listener, not a checked-change listener, so setting isChecked above
            // sends nothing. The state is read after the click has already flipped it.
            doubleColumnToggle.setOnClickListener { v ->
                callback?.run {
                    onEbookSettingsChanged(
                        ReaderSettings(
                            doubleColumns = doubleColumnToggle.isChecked
                        )
                    )
                }
            }
        } else {
            contentView.findViewById<View>(R.id.double_columns)!!.isEnabled = false
        }


        setContentView(contentView)
        // The window size comes from fixed dimension resources rather than from measuring the
        // content.
        width = context.resources.getDimensionPixelOffset(R.dimen.ebook_settings_window_width)
        height = context.resources.getDimensionPixelOffset(R.dimen.ebook_settings_window_height)
        // Lets the popup receive touch events that land outside its window.
        isOutsideTouchable = true
    }
}
