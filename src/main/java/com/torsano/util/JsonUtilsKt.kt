/*
 * JSONObject extensions that return null or the caller's default instead of throwing
 * JSONException.
 */
package com.torsano.util

import org.json.JSONException
import org.json.JSONObject

fun JSONObject.getStringOrNull(name: String): String? = try {
  getString(name)
} catch (e: JSONException) {
  null
}

fun JSONObject.getBooleanOrDefault(name: String, default: Boolean): Boolean = try {
  getBoolean(name)
} catch (e: JSONException) {
  default
}
