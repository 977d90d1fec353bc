/*
 * Stand-in for the Expo module runtime's module definition. It holds the module's functions
 * under their names and does the host's part: call invokes one by name with JS's arguments and a
 * new Promise, which a trailing Promise parameter receives; otherwise the returned value resolves
 * it. A throw rejects it. destroy runs OnDestroy.
 */
package expo.modules.kotlin.modules

import expo.modules.kotlin.Promise

fun interface PromiseBody {
  fun invoke(promise: Promise)
}

fun interface ArgumentPromiseBody<P0> {
  fun invoke(argument: P0, promise: Promise)
}

class ModuleDefinition(body: ModuleDefinition.() -> Unit) {
  var name: String? = null
    private set
  private val functions = HashMap<String, (Array<out Any?>, Promise) -> Unit>()
  private var onDestroy: (() -> Unit)? = null

  init {
    body()
  }

  fun Name(name: String) {
    this.name = name
  }

  fun AsyncFunction(name: String, body: () -> Any?) {
    // Unit is JS's undefined.
    functions[name] = { _, promise -> promise.resolve(body().takeIf { it != Unit }) }
  }

  fun AsyncFunction(name: String, body: PromiseBody) {
    functions[name] = { _, promise -> body.invoke(promise) }
  }

  fun <P0> AsyncFunction(name: String, body: ArgumentPromiseBody<P0>) {
    @Suppress("UNCHECKED_CAST")
    functions[name] = { arguments, promise -> body.invoke(arguments[0] as P0, promise) }
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }

  fun call(name: String, vararg arguments: Any?): Promise {
    val function = functions[name] ?: throw IllegalArgumentException("no function $name")
    val promise = Promise()
    try {
      function(arguments, promise)
    } catch (e: Throwable) {
      promise.reject("ERR_FUNCTION_CALL", e.message ?: e.javaClass.simpleName, e)
    }
    return promise
  }

  fun destroy() {
    onDestroy?.invoke()
  }
}
