package com.soldavo.kmm.library.json

/**
 * The KMM library's JSON classes are the org.json ones the Android framework serves (same members:
 * opt/get, put, nextValue, length), so the library's names point at them.
 */
typealias JSONObject = org.json.JSONObject

typealias JSONArray = org.json.JSONArray

typealias JSONTokener = org.json.JSONTokener
