/*
 * Stand-in for the Expo module runtime's module base class. The host sets appContext, then reads
 * the module's functions from definition().
 */
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinition
}
