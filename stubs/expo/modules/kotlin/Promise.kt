/*
 * Stand-in for the Expo module runtime (the host that loads Expo modules, not served as a
 * library): the promise JS hands an AsyncFunction. It records how the module settled it.
 */
package expo.modules.kotlin

class Promise {
  var isSettled = false
    private set
  var value: Any? = null
    private set
  var code: String? = null
    private set
  var message: String? = null
    private set
  var cause: Throwable? = null
    private set

  fun resolve(value: Any? = null) {
    isSettled = true
    this.value = value
  }

  fun reject(code: String, message: String?, cause: Throwable?) {
    isSettled = true
    this.code = code
    this.message = message
    this.cause = cause
  }

  override fun toString() = when {
    !isSettled -> "pending"
    code == null -> "resolved($value)"
    else -> "rejected $code: $message"
  }
}
