/*
 * Home-screen widget provider that wires the widget's buttons to broadcast actions and shows
 * player state, mute state and device names that arrive as broadcasts. onUpdate binds each button
 * to a broadcast PendingIntent and immediately fires the refresh broadcast. onReceive lets the
 * base class dispatch the standard widget broadcasts, then applies any custom action it handles to
 * a fresh RemoteViews and pushes it to every instance as a partial update. onEnabled and
 * onDisabled start and stop WidgetService.
 */
package com.obbetia.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.obbetia.skypai.R;
import com.obbetia.skypai.SkyPaiActivity;

import java.util.ArrayList;

public class TVWidget extends AppWidgetProvider 
{
	/**
	 * Action strings shared by the broadcasts onUpdate attaches to buttons and the broadcasts
	 * onReceive reacts to.
	 */
	public static final String  REFRESH_ACTION 	       		= "refresh";
	public static final String  PAUSE_ACTION     	   		= "pause";
	public static final String  PLAY_ACTION     	   		= "play";
	public static final String  STOP_ACTION     	   		= "stop";
	public static final String  PLAY_PAUSE_ACTION  	   		= "play_pause";
	public static final String  SETUP_ACTION        		= "setup";
	public static final String  MUTE_ACTION        			= "mute";
	public static final String  UNMUTE_ACTION        		= "unmute";
	public static final String  MEDIA_TITLE_ACTION        	= "media_title";
	public static final String  VOL_UP_ACTION      			= "vol_up";
	public static final String  VOL_DOWN_ACTION      		= "vol_down";
	public static final String  MUTE_SWITCH_ACTION      	= "mute_switch";
	public static final String  DEVICES_PRE_ACTION      	= "device_pre";
	public static final String  DEVICES_NEXT_ACTION      	= "device_next";
	public static final String  DEVICES_ACTION      		= "device_list";
	public static final String  DEVICES_1_ACTION      		= "device_1";
	public static final String  DEVICES_2_ACTION      		= "device_2";
	public static final String  DEVICES_3_ACTION      		= "device_3";
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// The base class turns standard widget broadcasts such as update, enable, disable and
		// delete into the matching callbacks; those broadcasts then match none of the custom
		// actions below.
		super.onReceive(context, intent);
		String action = intent.getAction();

		// A new RemoteViews holds only the changes set below, and every view it does not touch
		// keeps its current state.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout);
		if (action.equals(PLAY_ACTION))
		{
			// Playing shows the pause icon and pausing shows the play icon, so the button always
			// offers the opposite of the current state.
			remoteViews.setImageViewResource(R.id.play_pause_button,R.drawable.w_pause);
		}
		else if (action.equals(PAUSE_ACTION))
		{
			remoteViews.setImageViewResource(R.id.play_pause_button,R.drawable.w_play);
		}
		else if (action.equals(DEVICES_ACTION ))
		{
			// Device names come in the DEVICES string list extra and the chosen position in INDEX,
			// which defaults to 0 when absent.
			deviceListUpdate(intent.getStringArrayListExtra("DEVICES"), intent.getIntExtra("INDEX",0), remoteViews);
		}
		else if (action.equals(MEDIA_TITLE_ACTION ))
		{
			// Rebinds a tap on the title from the broadcast set in onUpdate to opening
			// SkyPaiActivity. The first tap sends MEDIA_TITLE_ACTION, and later taps open the
			// activity until onUpdate binds the broadcast again.
			Intent activityIntent = new Intent(context, SkyPaiActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.media_title, pendingIntent);
		}
		else if (action.equals(MUTE_ACTION))
		{
			// Mute and unmute only swap the icon; a tap on the button still sends
			// MUTE_SWITCH_ACTION.
			remoteViews.setImageViewResource(R.id.mute_button,R.drawable.w_mute);
		}
		else if (action.equals(UNMUTE_ACTION))
		{
			remoteViews.setImageViewResource(R.id.mute_button,R.drawable.w_unmute);
		}
		else if (action.equals(MEDIA_TITLE_ACTION))
		{
		}
		
		// Update Widget: partially, so the buttons keep the intents set in onUpdate
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		// Applies to every instance of this provider, not only one widget id.
		mgr.partiallyUpdateAppWidget(mgr.getAppWidgetIds(new ComponentName(context, TVWidget.class)),remoteViews);
	}
   	
	/**
	 * Shows the device at position 0, 1 or 2 as the title and clears the title for any other
	 * index. The list must hold more entries than the index: index 2 needs at least three names.
	 */
	private void deviceListUpdate(ArrayList<String> devices,int index,RemoteViews remoteViews){
		switch(index){
		case 0: remoteViews.setTextViewText(R.id.media_title, devices.get(0)); break;
		case 1: remoteViews.setTextViewText(R.id.media_title, devices.get(1)); break;
		case 2: remoteViews.setTextViewText(R.id.media_title, devices.get(2)); break;
		default: remoteViews.setTextViewText(R.id.media_title, "");
		}
	}
	
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	Log.i("totem", "AppWidgetProvider --> onUpdate");
	
	// Each intent carries only an action, so delivery depends on receivers registered for these
	// action strings.
	Intent play_pause_intent = new Intent(PLAY_PAUSE_ACTION);
	Intent vol_up_intent = new Intent(VOL_UP_ACTION);
	Intent vol_down_intent = new Intent(VOL_DOWN_ACTION);
	Intent stop_intent = new Intent(STOP_ACTION);
	Intent refresh_intent = new Intent(REFRESH_ACTION);
	Intent mute_intent = new Intent(MUTE_SWITCH_ACTION);
	Intent media_title_intent = new Intent(MEDIA_TITLE_ACTION);
	
	// All use request code 0, yet the PendingIntents stay distinct because their intents differ in
	// action.
	PendingIntent play_pause_pendingIntent = PendingIntent.getBroadcast(context, 0,play_pause_intent, 0);
	PendingIntent vol_up_pendingIntent = PendingIntent.getBroadcast(context, 0,vol_up_intent, 0);
	PendingIntent vol_down_pendingIntent = PendingIntent.getBroadcast(context, 0,vol_down_intent, 0);
	PendingIntent stop_pendingIntent = PendingIntent.getBroadcast(context, 0,stop_intent, 0);
	PendingIntent refresh_pendingIntent = PendingIntent.getBroadcast(context, 0,refresh_intent, 0);
	PendingIntent mute_pendingIntent = PendingIntent.getBroadcast(context, 0,mute_intent, 0);
	PendingIntent media_title_pendingIntent = PendingIntent.getBroadcast(context, 0,media_title_intent, 0);
	
	RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout);	
	try{
		// Fires the refresh broadcast as soon as the widget updates; a cancelled PendingIntent is
		// only logged.
		refresh_pendingIntent.send();
	}catch(PendingIntent.CanceledException e){
		e.printStackTrace();
	}
	
	remoteViews.setOnClickPendingIntent(R.id.play_pause_button, play_pause_pendingIntent);
	remoteViews.setOnClickPendingIntent(R.id.vol_up_button,vol_up_pendingIntent);
	remoteViews.setOnClickPendingIntent(R.id.vol_down_button,vol_down_pendingIntent);
	remoteViews.setOnClickPendingIntent(R.id.stop_button,stop_pendingIntent);
	remoteViews.setOnClickPendingIntent(R.id.mute_button,mute_pendingIntent);
	remoteViews.setOnClickPendingIntent(R.id.media_title,media_title_pendingIntent);
	// A full update replaces the views of each given id and installs the click bindings that later
	// partial updates keep.
	appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
   }

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		Log.i("totem", "AppWidgetProvider --> onDeleted");
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) 
	{
		Log.i("totem", "AppWidgetProvider --> onDisabled");
		// onDisabled runs after the last instance of this widget is removed, so the service stops
		// together with the last widget.
		Intent intent = new Intent(context, WidgetService.class);
		context.stopService(intent);
		super.onDisabled(context);
	}
	
	@Override
	public void onEnabled(Context context) 
	{
		Log.i("totem", "AppWidgetProvider --> onEnabled");
		// onEnabled runs when the first instance is added, so the service starts together with the
		// first widget.
		Intent intent = new Intent(context, WidgetService.class);
		context.startService(intent);
		super.onEnabled(context);
	}
}
