/*
 * Stand-in for RenreRel's native library (the Rust crate and its JSI bindings), which can't be
 * built or run here: it only keeps which JS runtime has the crate installed. Install succeeds
 * for a real (non-zero) runtime; cleanup succeeds only for the runtime where install did.
 */
#include <jni.h>

static jlong installed_runtime;

JNIEXPORT jboolean JNICALL Java_com_renrerel_RenreRelModule_nativeInstallRustCrate(
		JNIEnv *env, jclass type, jlong runtime, jobject call_invoker) {
	if (runtime == 0) {
		return JNI_FALSE;
	}
	installed_runtime = runtime;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renrerel_RenreRelModule_nativeCleanupRustCrate(
		JNIEnv *env, jclass type, jlong runtime) {
	if (runtime == 0 || runtime != installed_runtime) {
		return JNI_FALSE;
	}
	installed_runtime = 0;
	return JNI_TRUE;
}
