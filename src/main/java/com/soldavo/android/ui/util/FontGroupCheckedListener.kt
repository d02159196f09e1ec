package com.soldavo.android.ui.util

import com.google.android.material.chip.ChipGroup
import com.soldavo.android.ui.ebook.presenter.reflowable.Font
import com.soldavo.android.ui.ebook.presenter.reflowable.ReaderSettings
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookSettingsMenu
import kotlin.jvm.internal.Ref

/**
 * Font chips of the reader settings menu. Chip ids are Font ordinals; selected holds the checked
 * id, so one font chip stays checked and only a real change is reported.
 */
class FontGroupCheckedListener(
    private val selected: Ref.IntRef,
    private val settingsMenu: ReflowableEbookSettingsMenu
) : ChipGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(chipGroup: ChipGroup, checkedId: Int) {
        if (checkedId == -1) {
            chipGroup.check(selected.element)
        } else if (checkedId != selected.element) {
            selected.element = checkedId
            settingsMenu.callback?.onEbookSettingsChanged(ReaderSettings(font = Font.values()[checkedId]))
        }
    }
}
