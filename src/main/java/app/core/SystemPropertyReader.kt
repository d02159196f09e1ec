/*
 * Runs getprop for one key and returns the first line it prints. Any exception is logged and
 * yields an empty string.
 */
package app.core

import com.braze.support.BrazeLogger.Priority
import com.braze.support.BrazeLogger.brazelog
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.text.Charsets

internal object SystemPropertyReader {
  @JvmStatic
  fun getSystemProperty(key: String): String {
    return try {
      val process = Runtime.getRuntime().exec(arrayOf("/system/bin/getprop", key))
      try {
        BufferedReader(InputStreamReader(process.inputStream, Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use { it.readLine() }
      } finally {
        // Sits in finally so the child process is destroyed even when reading throws.
        process.destroy()
      }
    } catch (e: Exception) {
      brazelog(Priority.E, e) {
        "Caught exception while trying to read BrazeLogger tag from system properties."
      }
      ""
    }
  }
}
