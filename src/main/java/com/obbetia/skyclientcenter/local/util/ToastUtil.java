/*
 * Shows a short toast in the middle of the screen, built from the custom pwd_success_tips layout
 * with an icon and one line of text. The two show overloads build the same view and Toast. They
 * differ only in the icon drawable and in whether the text is the has_push string resource or the
 * caller's string.
 */
package com.obbetia.skyclientcenter.local.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.skypai.R;

public class ToastUtil
{
	public static void show(Context context)
	{
		// Inflated with no parent because the Toast, not an existing view tree, holds and displays
		// this view.
		View resultView = LayoutInflater.from(context).inflate(R.layout.pwd_success_tips, null);
		((ImageView) resultView.findViewById(R.id.image)).setImageResource(R.drawable.successful_icon);
		((TextView) resultView.findViewById(R.id.text)).setText(R.string.has_push);

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(resultView);
		toast.show();
	}
	
	public static void show(Context context, String text)
	{
		View resultView = LayoutInflater.from(context).inflate(R.layout.pwd_success_tips, null);
		((ImageView) resultView.findViewById(R.id.image)).setImageResource(R.drawable.icon_success);
		TextView tv = ((TextView) resultView.findViewById(R.id.text));
		tv.setText(text);

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(resultView);
		toast.show();
	}
}
