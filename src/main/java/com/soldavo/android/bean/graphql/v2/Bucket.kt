/*
 * Pairs a string key with a string value; equality compares both.
 */
package com.soldavo.android.bean.graphql.v2

data class Bucket(val key: String, val value: String)
