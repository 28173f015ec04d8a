/*
 * Shadows the framework's ContextImpl. validateServiceIntent applies Robolectric's check only when
 * the app's targetSdkVersion is 21 or higher. startService records a copy of each intent in the
 * static started list before the normal handling. Every access to that list locks it, since
 * HostWiring drains it from test code. The @Resetter clears it between tests.
 */
package com.obbetia;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host wiring (GUIDE.md) for the app's Context:
 * - Android refuses an implicit service intent only to apps that target Lollipop or later; Robolectric always
 *   does. The app targets SDK 16 and binds UpdateService by its action, so below 21 the intent passes.
 * - Robolectric lists bound services among the started ones; startService calls are kept apart here so that the
 *   host (HostWiring.startedServices) runs exactly the services the code starts.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowHostContextImpl extends ShadowContextImpl {
	static final List<Intent> started = new ArrayList<Intent>();

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}

	@Override
	@Implementation
	protected ComponentName startService(Intent service) {
		synchronized (started) {
			// A copy, so later changes the caller makes to its intent do not alter what the host
			// runs.
			started.add(new Intent(service));
		}
		return super.startService(service);
	}

	@Resetter
	public static void reset() {
		synchronized (started) {
			started.clear();
		}
	}
}
