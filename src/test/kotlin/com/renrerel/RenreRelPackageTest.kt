/*
 * Checks RenreRel as React Native reaches it, through RenreRelPackage. Each test builds its module
 * with its own runtime value, 7 or 8, so the cleanup on 8 follows no install on 8 within this
 * class.
 */
package com.renrerel

import example.StandInRuntimeContext
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Jobs 7 and 8, through RenreRelPackage as React Native uses it. */
@RunWith(RobolectricTestRunner::class)
class RenreRelPackageTest {
  private val app = RuntimeEnvironment.getApplication()

  /**
   * The cast fails on null, which is what getModule returns if the name stops matching
   * NativeRenreRelSpec.NAME.
   */
  private fun module(runtime: Long) =
    RenreRelPackage().getModule("RenreRel", StandInRuntimeContext(app, runtime)) as NativeRenreRelSpec

  @Test
  fun installThenCleanupTheRustCrate() {
    val module = module(runtime = 7)
    assertTrue(module.installRustCrate())
    assertTrue(module.cleanupRustCrate())
  }

  @Test
  fun cleanupWithoutAnInstallAnswersFalse() {
    // No install ran for runtime 8, so there is nothing to remove.
    assertFalse(module(runtime = 8).cleanupRustCrate())
  }

  @Test
  fun thePackageReportsRenreRelAsATurboModule() {
    // getValue throws if the map has no RenreRel entry.
    val info = RenreRelPackage().reactModuleInfoProvider.getReactModuleInfos().getValue("RenreRel")
    assertTrue(info.isTurboModule)
  }
}
