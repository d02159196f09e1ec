/*
 * Chooses one of two dialog flows by classId: 0 shows a decline-confirmation bottom sheet whose
 * first callback reopens the terms-of-use dialog and whose second runs function1, while any other
 * value reopens the terms dialog at once with the same content and callbacks.
 */
package com.soldavo.android.feature.termsofuse

import androidx.fragment.app.FragmentManager
import coil.memory.MemoryCacheService
import com.soldavo.android.bean.WebContent

class DisplayTermsDialogsUseCaseLambda0(private val service: MemoryCacheService, private val content: WebContent, private val function: () -> Unit, private val function1: () -> Unit, private val classId: Int) : () -> Unit {

    override fun invoke() {
        // Any classId other than 0, negatives included, takes the else branch.
        when (classId) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                DeclineConfirmationBottomSheetDialog.newInstance(
                    { service.showTermsOfUseDialog(content, function, function1) },
                    { function1() },
                    false,
                    true,
                    true
                )
                    .show((service.imageLoader as () -> FragmentManager).invoke(), DeclineConfirmationBottomSheetDialog::class.java.name)
            }

            else -> {
                service.showTermsOfUseDialog(content, function, function1)
            }
        }
    }
}
