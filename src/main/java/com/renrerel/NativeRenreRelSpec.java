/*
 * Defines the abstract React Native module registered as "RenreRel", exposing two parameterless
 * boolean methods to JavaScript; a concrete subclass supplies their bodies.
 */
package com.renrerel;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeRenreRelSpec extends ReactContextBaseJavaModule implements TurboModule {
	public static final String NAME = "RenreRel";

	public NativeRenreRelSpec(ReactApplicationContext context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * Blocking synchronous methods return their boolean straight to the JavaScript caller rather
	 * than through a promise or callback.
	 */
	@ReactMethod(isBlockingSynchronousMethod = true)
	public abstract boolean cleanupRustCrate();

	@ReactMethod(isBlockingSynchronousMethod = true)
	public abstract boolean installRustCrate();
}
