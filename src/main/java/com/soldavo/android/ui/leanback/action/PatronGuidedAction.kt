/*
 * Defines a leanback GuidedAction that also carries a patron profile and an active flag. The
 * nested Builder collects both values, creates the action, lets the base builder apply the
 * standard fields, and then copies the two patron values in. Until a builder sets them, the action
 * holds a placeholder profile with -1 ids, empty strings and LendingInfo.invalidInstance(), and is
 * not active.
 */
package com.soldavo.android.ui.leanback.action

import android.content.Context
import androidx.leanback.widget.GuidedAction
import com.soldavo.android.bean.ApiPatron
import com.soldavo.android.bean.LendingInfo
import com.soldavo.android.bean.PatronProfile

class PatronGuidedAction : GuidedAction() {

    var patronProfile: PatronProfile = PatronProfile(
            ApiPatron(-1L, "", -1L, "", "", false),
            LendingInfo.invalidInstance()
    )
        /**
         * The private setter still lets the nested Builder assign it in build(), since Kotlin
         * nested classes can reach private members of the outer class.
         */
        private set
    private var isActive: Boolean = false

    val isActivePatron: Boolean
        get() = isActive

    class Builder(context: Context) : GuidedAction.Builder(context) {

        private var patronProfile: PatronProfile = PatronProfile(
                ApiPatron(-1L, "", -1L, "", "", false),
                LendingInfo.invalidInstance()
        )
        private var isActive: Boolean = false

        fun setPatronProfile(patronProfile: PatronProfile): Builder {
            this.patronProfile = patronProfile
            return this
        }

        fun setIsActive(isActive: Boolean): Builder {
            this.isActive = isActive
            return this
        }

        /**
         * The declared return type is GuidedAction, so callers must cast to PatronGuidedAction to
         * read patronProfile or isActivePatron.
         */
        override fun build(): GuidedAction {
            val action = PatronGuidedAction()
            // Copies the standard builder values, such as title, onto the new action before the
            // patron fields are set.
            applyValues(action)

            action.patronProfile = patronProfile
            action.isActive = isActive

            return action
        }

    }

}
