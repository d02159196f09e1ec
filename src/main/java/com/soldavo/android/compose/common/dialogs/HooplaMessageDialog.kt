package com.soldavo.android.compose.common.dialogs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import com.soldavo.android.compose.mobile.theme.HooplaDesignMaterialTheme
import com.soldavo.android.compose.mobile.theme.LocalTypography

/**
 * The content of HooplaDialogFragment. With TalkBack on, a touch outside the dialog does not
 * dismiss it, so exploring the screen by touch cannot close it by accident.
 */
@Composable
fun HooplaDialogContent(
    title: String?,
    message: String?,
    postiveButtonText: String?,
    neutralButtonText: String?,
    negativeButtonText: String?,
    isTalkbackEnabled: Boolean,
    onPositive: (() -> Unit)?,
    onNeutral: (() -> Unit)?,
    onNegative: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    HooplaDesignMaterialTheme {
        HooplaMessageDialog(
            isCancelable = !isTalkbackEnabled,
            title = title,
            message = message.orEmpty(),
            isTitleVisible = title != null,
            positiveBtnText = postiveButtonText.orEmpty(),
            negativeBtnText = negativeButtonText,
            neutralBtnText = neutralButtonText,
            onPositive = onPositive,
            onNeutral = onNeutral,
            onNegative = onNegative,
            onDismissRequest = onDismiss,
        )
    }
}

/**
 * A message dialog with a positive button and optional negative and neutral ones. The positive and
 * neutral buttons run their action, if any, and then close the dialog.
 */
@Composable
fun HooplaMessageDialog(
    isCancelable: Boolean,
    title: String?,
    message: String,
    isTitleVisible: Boolean,
    positiveBtnText: String,
    negativeBtnText: String?,
    neutralBtnText: String?,
    onPositive: (() -> Unit)?,
    onNeutral: (() -> Unit)?,
    onNegative: (() -> Unit)?,
    onDismissRequest: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Row {
                neutralBtnText?.let {
                    TextButton(onClick = { onNeutral?.invoke(); onDismissRequest() }) {
                        Text(text = it, style = LocalTypography.current.buttonTextLarge)
                    }
                }
                HooplaMessageDialogNegativeButton(negativeBtnText, onNegative, onDismissRequest)
                TextButton(onClick = { onPositive?.invoke(); onDismissRequest() }) {
                    Text(text = positiveBtnText, style = LocalTypography.current.buttonTextLarge)
                }
            }
        },
        title = if (isTitleVisible) ({ HooplaMessageDialogTitle(title) }) else null,
        text = { Column { HooplaMessageDialogBody(message) } },
        properties = DialogProperties(dismissOnBackPress = isCancelable, dismissOnClickOutside = isCancelable),
    )
}
