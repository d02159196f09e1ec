/*
 * Supplies a fixed error message as a lazily evaluated lambda.
 */
package app.core

internal object ActiveSessionGetErrorLog : Function0<String> {
  override fun invoke() = "Failed to get the active session from the storage."
}
