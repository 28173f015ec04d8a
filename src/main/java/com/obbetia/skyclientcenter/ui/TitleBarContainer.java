package com.obbetia.skyclientcenter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbetia.skypai.R;

/**
 * 页面外框：上方为标题栏（布局 titlebar），下方为页面内容。
 */
public class TitleBarContainer extends LinearLayout {

	private final View titleBar;
	private ViewGroup content;

	public TitleBarContainer(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.titlebar, this, true);
		titleBar = findViewById(R.id.titleBar);
	}

	/** 用 content 替换标题栏下方的内容。 */
	public void setContent(ViewGroup content) {
		if (this.content != null) {
			removeView(this.content);
		}
		this.content = content;
		if (content != null) {
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public View getTitleBar() {
		return titleBar;
	}
}
