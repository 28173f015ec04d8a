/*
 * Overrides Activity.getParent for every activity under Robolectric. A parent set through the
 * shadow wins; otherwise the real object's private mParent field is read by reflection. An
 * embedded activity thus reports the group that attached it.
 */
package com.obbetia;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host wiring (GUIDE.md): Robolectric answers getParent() from its own field, so an activity that
 * LocalActivityManager embeds (attached with its ActivityGroup as parent, as on a device) reported no parent.
 * Without a parent set through the shadow, the one Android attached is returned.
 */
@Implements(Activity.class)
public class ShadowHostActivity extends ShadowActivity {
	@RealObject
	private Activity real;

	@Override
	@Implementation
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
	}
}
