/*
 * Pairs two untyped lists, top and all, into one value with data-class equality.
 */
package com.soldavo.android.bean.v4

data class Categories(val top: List<Any>, val all: List<Any>)
