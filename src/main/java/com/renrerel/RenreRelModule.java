package com.renrerel;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.turbomodule.core.interfaces.CallInvokerHolder;

public class RenreRelModule extends NativeRenreRelSpec {
	static {
		System.loadLibrary("renrerel");
	}

	public RenreRelModule(ReactApplicationContext context) {
		super(context);
	}

	/**
	 * Installs the Rust crate's bindings into the JS runtime of this module's React context.
	 */
	@Override
	public boolean installRustCrate() {
		ReactApplicationContext context = getReactApplicationContext();
		return nativeInstallRustCrate(
				context.getJavaScriptContextHolder().get(), context.getJSCallInvokerHolder());
	}

	/**
	 * Removes the bindings again; false when that runtime has none.
	 */
	@Override
	public boolean cleanupRustCrate() {
		return nativeCleanupRustCrate(getReactApplicationContext().getJavaScriptContextHolder().get());
	}

	private static native boolean nativeInstallRustCrate(long runtime, CallInvokerHolder callInvoker);

	private static native boolean nativeCleanupRustCrate(long runtime);
}
