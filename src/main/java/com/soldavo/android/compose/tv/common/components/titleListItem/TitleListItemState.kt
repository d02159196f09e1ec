/*
 * Loading is a single shared object without data, while Loaded carries one model.
 */
package com.soldavo.android.compose.tv.common.components.titleListItem

sealed class TitleListItemState {
    object Loading : TitleListItemState()
    class Loaded(val model: TitleListItemModel) : TitleListItemState()
}
