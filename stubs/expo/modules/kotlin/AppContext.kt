/*
 * Stand-in for the Expo module runtime's app context: the host gives it the React context, and
 * sets that to null once the context is gone.
 */
package expo.modules.kotlin

import android.content.Context

class AppContext(var reactContext: Context?)
