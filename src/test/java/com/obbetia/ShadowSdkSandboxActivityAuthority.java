/*
 * Shadows the static isSdkSandboxActivityIntent by class name, since the class is not in the
 * public SDK. Every call returns false whatever the context or intent, so no activity start is
 * treated as a sandbox one.
 */
package com.obbetia;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host wiring (GUIDE.md): at SDK 35 ActivityThread asks SdkSandboxActivityAuthority whether an activity that
 * LocalActivityManager embeds is an SDK sandbox activity, which fails under Robolectric (no system context).
 * None is: answering false lets the tabs of SkyPaiActivity and LocalMedia start their embedded activities.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
