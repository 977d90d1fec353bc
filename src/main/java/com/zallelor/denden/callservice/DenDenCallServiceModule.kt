package com.zallelor.denden.callservice

import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Log

import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class DenDenCallServiceModule : Module() {
  // The in-call tone player, created on the first startTone; stopTone stops it.
  private var tones: CallTones? = null

  // The audio mode that was live before setSpeaker(true) switched it
  // (pre-API-31 path only), so setSpeaker(false) restores exactly that mode.
  private var modeBeforeSpeaker: Int? = null

  override fun definition() = ModuleDefinition {
    Name("DenDenCallService")

    AsyncFunction("startCallService") { promise: Promise ->
      try {
        val intent = Intent(context, CallForegroundService::class.java)
          .setAction("com.zallelor.denden.callservice.START")
        // From API 26 a background app may not start this service with startService. The service
        // must then go foreground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          context.startForegroundService(intent)
        } else {
          context.startService(intent)
        }
        promise.resolve()
      } catch (e: Throwable) {
        promise.reject("ERR_CALL_SERVICE_START", e.message ?: e.javaClass.simpleName, e)
      }
    }

    AsyncFunction("stopCallService") { promise: Promise ->
      try {
        context.stopService(Intent(context, CallForegroundService::class.java))
        promise.resolve()
      } catch (e: Throwable) {
        promise.reject("ERR_CALL_SERVICE_STOP", e.message ?: e.javaClass.simpleName, e)
      }
    }

    // Starts the in-call `tone`. A playback failure is logged and rejects the
    // promise; the call itself continues without the tone.
    AsyncFunction("startTone") { tone: String, promise: Promise ->
      try {
        tones().start(tone)
        promise.resolve()
      } catch (e: Throwable) {
        Log.w("DenDenCallService", "startTone($tone) failed; the call continues in silence", e)
        promise.reject("ERR_CALL_TONE", e.message ?: e.javaClass.simpleName, e)
      }
    }

    // Stops the in-call tone, if one was ever started.
    AsyncFunction("stopTone") {
      // Reads the field, not tones(), so stopping before any start creates no player and does
      // nothing.
      tones?.stop()
    }

    // Stops the tone when the module is destroyed so it does not outlive it.
    OnDestroy {
      tones?.stop()
    }

    // Routes the call audio to the phone's built-in loudspeaker (`true`) or
    // back (`false`). Rejects, naming the cause, when the route cannot change.
    AsyncFunction("setSpeaker") { on: Boolean, promise: Promise ->
      try {
        applySpeaker(on)
        promise.resolve()
      } catch (e: Throwable) {
        Log.w("DenDenCallService", "setSpeaker($on) failed; the call continues on whatever route it had", e)
        promise.reject("ERR_CALL_SPEAKER", e.message ?: e.javaClass.simpleName, e)
      }
    }
  }

  /**
   * Throws once the React context is gone. Every use sits inside a try, so it becomes a rejection.
   */
  private val context: Context
    get() = appContext.reactContext ?: throw Exceptions.AppContextLost()

  private fun tones(): CallTones {
    // One shared instance, so stopTone and OnDestroy stop the same player that startTone used.
    return tones ?: CallTones(context).also { tones = it }
  }

  private fun applySpeaker(on: Boolean) {
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
      ?: throw IllegalStateException("this device has no AudioManager")
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      if (on) {
        val builtInSpeaker = audioManager.availableCommunicationDevices
          .firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
          ?: throw IllegalStateException("no built-in speaker among the available communication devices")
        // A false return means the route did not change. Throwing turns that into a rejected
        // promise.
        if (!audioManager.setCommunicationDevice(builtInSpeaker)) {
          throw IllegalStateException("setCommunicationDevice refused the built-in speaker")
        }
      } else {
        audioManager.clearCommunicationDevice()
      }
      return
    }
    // Before API 31: remember the mode once, switch to MODE_IN_COMMUNICATION
    // with the speakerphone on, and put the remembered mode back when off.
    if (on) {
      // Captured only on the first switch. Otherwise a second setSpeaker(true) would record
      // MODE_IN_COMMUNICATION, and setSpeaker(false) could never leave it.
      if (modeBeforeSpeaker == null) {
        modeBeforeSpeaker = audioManager.mode
      }
      audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
      audioManager.isSpeakerphoneOn = true
    } else {
      audioManager.isSpeakerphoneOn = false
      val restore = modeBeforeSpeaker
      if (restore != null) {
        audioManager.mode = restore
        // Cleared so the next setSpeaker(true) captures the mode live at that time. An off with no
        // prior on leaves the mode untouched.
        modeBeforeSpeaker = null
      }
    }
  }
}
