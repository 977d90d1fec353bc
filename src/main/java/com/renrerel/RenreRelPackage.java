/*
 * Lets React Native find RenreRel by name and tells it how to load it. getModule builds a
 * RenreRelModule only for NativeRenreRelSpec.NAME. The info provider reports that one name, as a
 * TurboModule exactly when BuildConfig enables the new architecture.
 */
package com.renrerel;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.Collections;

/**
 * Gives React Native the RenreRel module, as a TurboModule on the new architecture.
 */
public class RenreRelPackage extends BaseReactPackage {
	@Override
	public NativeModule getModule(String name, ReactApplicationContext context) {
		// Any other name yields null, so "RenreRel" as the tests ask for it must equal
		// NativeRenreRelSpec.NAME.
		if (NativeRenreRelSpec.NAME.equals(name)) {
			return new RenreRelModule(context);
		}
		return null;
	}

	@Override
	public ReactModuleInfoProvider getReactModuleInfoProvider() {
		// The final argument is isTurboModule, which the package test expects to be true.
		return () -> Collections.singletonMap(NativeRenreRelSpec.NAME, new ReactModuleInfo(
				NativeRenreRelSpec.NAME,
				NativeRenreRelSpec.NAME,
				false, // canOverrideExistingModule
				false, // needsEagerInit
				false, // isCxxModule
				BuildConfig.IS_NEW_ARCHITECTURE_ENABLED));
	}
}
