/*
 * Genre hierarchy node that owns its child list; an empty childNodes list means no children.
 */
package com.soldavo.android.bean

class GenreTreeNode(
    val id: Long,
    val label: String,
    val childNodes: List<GenreTreeNode>
)
