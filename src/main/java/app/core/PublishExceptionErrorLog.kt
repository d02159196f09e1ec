/*
 * Returns a constant log text about failing to publish.
 */
package app.core

internal object PublishExceptionErrorLog : Function0<String> {
  override fun invoke() = "Error occured while publishing exception."
}
