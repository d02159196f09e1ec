/*
 * Pairs a Kind list with a Language list; each list is empty unless given.
 */
package com.soldavo.android.bean.graphql

import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.Language

data class KindsAndLanguages (
    val kindsList: List<Kind> = emptyList(),
    val languageList: List<Language> = emptyList()
)
