/*
 * Stand-in for the SlidingMenu library (not served): a left side menu behind the activity's content.
 * attachToActivity moves the content into this view; setMenu inflates the menu layout into the
 * activity's window (so Activity.findViewById finds its views); toggle() slides the content right by
 * the behind width to show the menu and back to hide it. A swipe to the right that starts at the
 * left margin opens the menu; a tap or swipe to the left on the shifted content closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private static final int ANIMATION_MS = 250;
	private static final int MARGIN_DP = 48;

	private final FrameLayout behind;
	private final Above above;
	private boolean showing;
	private int behindWidth;
	private float fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		above = new Above(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only LEFT is offered. */
	public void setMode(int mode) {
	}

	/** Only TOUCHMODE_MARGIN is offered: a swipe from the left margin opens the menu. */
	public void setTouchModeAbove(int mode) {
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		behind.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		if (showing) {
			above.setTranslationX(width);
		}
	}

	/** 0..1: how far the menu is faded while it slides in. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** Puts the activity's content above the menu; the menu fills the window's content frame. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// The slideStyle argument is ignored. The children of the content frame always move, as
		// the library does for SLIDING_CONTENT. The library, when given SLIDING_WINDOW, instead
		// moves the decor view's child, title bar included.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		showing = !showing;
		above.animate().cancel();
		behind.animate().cancel();
		if (showing) {
			behind.setVisibility(View.VISIBLE);
			behind.setAlpha(1 - fadeDegree);
			behind.animate().alpha(1).setDuration(ANIMATION_MS);
			above.animate().translationX(behindWidth).setDuration(ANIMATION_MS);
		} else {
			behind.animate().alpha(1 - fadeDegree).setDuration(ANIMATION_MS);
			above.animate().translationX(0).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
				@Override
				public void run() {
					if (!showing) {
						behind.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	/** Holds the activity's content; takes the gestures that open and close the menu. */
	private class Above extends FrameLayout {
		private final int touchSlop;
		private float downX;
		private boolean tracking;

		Above(Context context) {
			super(context);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		private boolean startsGesture(MotionEvent ev) {
			return showing || ev.getX() <= MARGIN_DP * getResources().getDisplayMetrics().density;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				tracking = startsGesture(ev);
				// While the menu shows, the shifted content takes every touch.
				return showing;
			case MotionEvent.ACTION_MOVE:
				return tracking && Math.abs(ev.getX() - downX) > touchSlop;
			default:
				return false;
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				tracking = startsGesture(ev);
				return tracking;
			case MotionEvent.ACTION_UP:
				if (tracking) {
					float dx = ev.getX() - downX;
					if (showing ? dx <= touchSlop : dx > touchSlop) {
						toggle();
					}
				}
				tracking = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				return true;
			default:
				return tracking;
			}
		}
	}
}
