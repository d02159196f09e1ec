/*
 * Holds a subject's id, label and path summary, all nullable.
 */
package com.soldavo.android.bean.v4

data class SubjectSummary(val id: String?, val label: String?, val pathSummary: String?)
