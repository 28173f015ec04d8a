/*
 * Adds two AppWidgetManager calls to Robolectric's shadow. An update by provider becomes an update
 * of that provider's widget ids. A partial update is reapplied to each widget's current view, then
 * merged into that widget's stored RemoteViews. Both rely, through reflection, on the private
 * fields widgetInfos and lastRemoteViews.
 */
package com.obbetia;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host wiring for home-screen widgets, as the system's widget service and the launcher do it: an update by
 * provider reaches each of its widgets and replaces the views kept for it (a redrawn widget, e.g. after
 * reconstructWidgetViewAsIfPhoneWasRotated, is built from those alone); a partial update is applied to the
 * widget's view and merged into the kept views. Robolectric's own AppWidgetManager drops both.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}

	@Implementation
	protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
		Map<Integer, Object> widgets = ReflectionHelpers.getField(this, "widgetInfos");
		for (int id : appWidgetIds) {
			views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
			RemoteViews kept = ReflectionHelpers.getField(widgets.get(id), "lastRemoteViews");
			kept.mergeRemoteViews(views);
		}
	}
}
