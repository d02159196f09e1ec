/*
 * Provides a constant message for sealed session delete failures.
 */
package app.core

internal object SealedSessionDeleteErrorLog : Function0<String> {
  override fun invoke() = "Failed to delete the sealed session from the storage."
}
