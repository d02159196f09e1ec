/*
 * Shows a Compose dialog inside a plain Fragment. The caller sets the text, flag and callback
 * fields, and onCreateView passes them to HooplaDialogContent. These are plain fields rather than
 * Compose state, so changing them later does not recompose the dialog.
 */
package com.soldavo.android.compose.common.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment

class HooplaDialogFragment : Fragment() {
    var title: String? = null
    var msg: String? = null
    var posTxt: String? = null
    var negTxt: String? = null
    var neuTxt: String? = null
    var isTalkbackEnabled: Boolean = false
    var onPositive: (() -> Unit)? = null
    var onNeutral: (() -> Unit)? = null
    var onNegative: (() -> Unit)? = null
    /**
     * Not handed to the content directly: the content's dismiss goes through dismissSelf, which
     * calls this first.
     */
    var onDismiss: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Ties disposal to the fragment's view lifecycle rather than to window detachment.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )

            setContent {
                HooplaDialogContent(
                    title = title,
                    message = msg,
                    postiveButtonText = posTxt,
                    neutralButtonText = neuTxt,
                    negativeButtonText = negTxt,
                    isTalkbackEnabled = isTalkbackEnabled,
                    onPositive = onPositive,
                    onNeutral = onNeutral,
                    onNegative = onNegative,
                    onDismiss = { dismissSelf() },
                )
            }
        }

    // Notifies the dismiss callback, then removes this fragment from the back stack
    private fun dismissSelf() {
        onDismiss?.invoke()
        // Pops the parent manager's top back-stack entry, which removes this fragment only if its
        // transaction was the last one added.
        parentFragmentManager.popBackStack()
    }
}
