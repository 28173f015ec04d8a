/*
 * Wraps an AlertDialog with the custom sky_dialog layout and shows it as soon as it is
 * constructed. The constructor looks up the title, message, two buttons, two item rows and their
 * two container layouts once. The setters then fill text, styling and click listeners on those
 * views. dismiss closes the wrapped dialog, and nothing here shows it again.
 */
package com.obbetia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.skypai.R;

public class SkyDialog {
	Context context;
	AlertDialog ad;
	TextView titleView; // 标题
	TextView messageView;
	TextView negativeButton; // 取消按钮
	TextView positiveButton; // 确定按钮
	/**
	 * Item rows filled by setItems and shown inside dialog_items.
	 */
	TextView Item_1, Item_2;
	/**
	 * Containers that setMessage(String) and setItems switch to visible; their starting visibility
	 * comes from the layout.
	 */
	LinearLayout dialog_yes_no, dialog_items;

	public SkyDialog(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();

		// show() comes before setContentView because the dialog builds its own content when first
		// shown, which would replace a layout set earlier.
		ad.show();
		Window window = ad.getWindow(); // 获得窗口
		window.setContentView(R.layout.sky_dialog);
		titleView = (TextView) window.findViewById(R.id.title); // 标题
		messageView = (TextView) window.findViewById(R.id.message); // 内容
		negativeButton = (TextView) window.findViewById(R.id.negative); // 取消按钮
		positiveButton = (TextView) window.findViewById(R.id.positive); // 确定按钮
		Item_1 = (TextView) window.findViewById(R.id.item_1);
		Item_2 = (TextView) window.findViewById(R.id.item_2);
		dialog_yes_no = (LinearLayout) window.findViewById(R.id.yes_no);
		dialog_items = (LinearLayout) window.findViewById(R.id.items);
	}

	public void setTitle(int id) {
		// id is a string resource id, not a view id.
		titleView.setText(id);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessage(int id) {
		messageView.setText(id);
	}

	public void setMessage(String message) {
		// Unlike the resource-id overload, this also makes the yes/no row visible.
		dialog_yes_no.setVisibility(View.VISIBLE);
		messageView.setText(message);
	}

	public void setItems(String s1, android.view.View.OnClickListener l1, String s2, android.view.View.OnClickListener l2) {
		// Both rows get the same black text and selector background as the buttons; null listeners
		// leave a row without a click handler.
		dialog_items.setVisibility(View.VISIBLE);
		Item_1.setText(s1);
		Item_2.setText(s2);
		Item_1.setTextColor(Color.BLACK);
		Item_2.setTextColor(Color.BLACK);
		Item_1.setBackgroundResource(R.drawable.sky_dialog_button_selector);
		Item_2.setBackgroundResource(R.drawable.sky_dialog_button_selector);
		Item_1.setOnClickListener(l1);
		Item_2.setOnClickListener(l2);
	}

	public void setPositiveButton(String text, android.view.View.OnClickListener l) {
		positiveButton.setBackgroundResource(R.drawable.sky_dialog_button_selector);
		positiveButton.setText(text);
		positiveButton.setTextColor(Color.BLACK);
		positiveButton.setOnClickListener(l);

	}

	public void setNegativeButton(String text, android.view.View.OnClickListener l) {
		negativeButton.setBackgroundResource(R.drawable.sky_dialog_button_selector);
		negativeButton.setText(text);
		negativeButton.setTextColor(Color.BLACK);
		negativeButton.setOnClickListener(l);
	}

	public void dismiss() { // dismiss方法
		ad.dismiss();
	}
}
