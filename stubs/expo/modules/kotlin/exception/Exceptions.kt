/*
 * Stand-in for the Expo module runtime's exceptions: the one that modules throw when the React
 * context is gone.
 */
package expo.modules.kotlin.exception

object Exceptions {
  class AppContextLost : Exception("The React context has been lost")
}
