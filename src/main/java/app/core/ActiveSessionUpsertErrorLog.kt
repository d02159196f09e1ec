/*
 * Provides a constant upsert-failure message for lazy log calls.
 */
package app.core

internal object ActiveSessionUpsertErrorLog : Function0<String> {
  override fun invoke() = "Failed to upsert active session in the storage."
}
