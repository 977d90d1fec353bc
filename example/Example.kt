/*
 * The start: does the hosts' part and no more, with Robolectric as Android, and prints each
 * outcome. Expo loads DenDenCallServiceModule and JS calls its functions by name; React Native gets
 * RenreRel from RenreRelPackage with a React context whose JS runtime is a stand-in.
 * Run: mvn -B -q test -Dtest=Example
 */
package example

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.VibratorManager
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaScriptContextHolder
import com.facebook.react.common.annotations.FrameworkAPI
import com.facebook.react.common.annotations.UnstableReactNativeAPI
import com.facebook.react.turbomodule.core.interfaces.CallInvokerHolder
import com.renrerel.NativeRenreRelSpec
import com.renrerel.RenreRelPackage
import com.zallelor.denden.callservice.CallForegroundService
import com.zallelor.denden.callservice.DenDenCallServiceModule
import expo.modules.kotlin.AppContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToneGenerator

/** A React context whose JS runtime is a stand-in: a non-zero pointer and an empty call invoker. */
class StandInRuntimeContext(base: Context, private val runtime: Long) : BridgeReactContext(base) {
  /**
   * installRustCrate and cleanupRustCrate both read the runtime handle through this holder, so the
   * value given to the constructor as runtime is what reaches the native calls.
   */
  @OptIn(FrameworkAPI::class, UnstableReactNativeAPI::class)
  override fun getJavaScriptContextHolder() = JavaScriptContextHolder(runtime)

  /**
   * The returned holder defines nothing of its own; installRustCrate passes it to the native
   * install together with the runtime handle.
   */
  @OptIn(FrameworkAPI::class, UnstableReactNativeAPI::class)
  override fun getJSCallInvokerHolder() = object : CallInvokerHolder {}
}

@RunWith(RobolectricTestRunner::class)
class Example {
  /**
   * Makes the calls in the order a call would: start the service, play tones, route audio, stop,
   * then one RenreRel install and two cleanups. It prints each outcome and asserts nothing.
   */
  @Test
  fun run() {
    val app = RuntimeEnvironment.getApplication()
    val audio = app.getSystemService(AudioManager::class.java)!!
    // What the device has: a built-in speaker, and media info for what MediaPlayer is given.
    val speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()
    // Without a speaker among the communication devices, setSpeaker(true) has nothing to route to;
    // the module test expects ERR_CALL_SPEAKER in that case.
    shadowOf(audio).setAvailableCommunicationDevices(listOf(speaker))
    // Every data source gets a 2000 ms duration and no preparation delay, so whatever the ringtone
    // path hands MediaPlayer can be prepared.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
    val players = mutableListOf<ShadowMediaPlayer>()
    // Set before any tone starts, so each MediaPlayer the module creates is captured for
    // showTones.
    ShadowMediaPlayer.setCreateListener { _, player -> players += player }

    // appContext is lateinit, so it must hold a value before any function reads it, or that read
    // throws.
    val js = DenDenCallServiceModule().apply { appContext = AppContext(app) }.definition()
    // Prints the Promise's toString, which reads resolved(value), rejected with code and message,
    // or pending if the function never settled it.
    fun call(name: String, vararg arguments: Any?) =
      println("${js.name}.$name(${arguments.joinToString()}) -> ${js.call(name, *arguments)}")
    val vibrator = shadowOf(app.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
    fun showTones() = println("  media players: ${players.map { it.state }}, vibrating: ${vibrator.isVibrating}")
    fun showRoute() = println("  speaker routed: ${audio.communicationDevice == speaker}")

    call("startCallService")
    // startCallService only sends the start intent; the service is built from that recorded intent
    // and taken through create and startCommand by hand, because Robolectric does not run started
    // services by itself.
    val service = Robolectric.buildService(
      CallForegroundService::class.java, shadowOf(app).nextStartedService
    ).create().startCommand(0, 1)
    // This is the notification the service passed to startForeground.
    val notification = shadowOf(service.get()).lastForegroundNotification
    println("  notification: \"${notification.extras.getString(Notification.EXTRA_TITLE)}\" in channel ${notification.channelId}")
    call("startTone", "ringback")
    // ShadowToneGenerator records every tone played, so any match shows that ringback reached
    // TONE_SUP_RINGTONE.
    val ringback = ShadowToneGenerator.getPlayedTones().any { it.type() == ToneGenerator.TONE_SUP_RINGTONE }
    println("  ToneGenerator played the ringback tone: $ringback")
    call("startTone", "ringtone")
    showTones()
    call("setSpeaker", true)
    showRoute()
    call("setSpeaker", false)
    showRoute()
    call("stopTone")
    showTones()
    // chime is no known tone; the module test expects ERR_CALL_TONE and nothing left playing.
    call("startTone", "chime")
    call("stopCallService")
    // nextStoppedService is null if no stop was sent, hence the safe calls.
    println("  stopped: ${shadowOf(app).nextStoppedService?.component?.shortClassName}")
    // The service was started by hand, so it is also destroyed by hand; the count that follows
    // shows whether its notification went with it.
    service.destroy()
    println("  notifications shown: ${shadowOf(app.getSystemService(NotificationManager::class.java)).size()}")

    val context = StandInRuntimeContext(app, runtime = 1)
    val module = RenreRelPackage().getModule("RenreRel", context) as NativeRenreRelSpec
    println("RenreRel.installRustCrate() -> ${module.installRustCrate()}")
    println("RenreRel.cleanupRustCrate() -> ${module.cleanupRustCrate()}")
    // A second cleanup on the same runtime finds nothing installed, so false is the expected
    // answer.
    println("RenreRel.cleanupRustCrate() -> ${module.cleanupRustCrate()}")
  }
}
