/*
 * Extends WebView to report single taps as fractions of the view size and to slide an outside
 * title bar and bottom bar out of and back into view. Touches reach a GestureDetector whose only
 * active callback is onSingleTapUp. setTittle and setBottom must be called before the show and
 * hide methods, which scroll the stored views and read their heights. The title offset runs from 0
 * (shown) up to its height (hidden) and the bottom offset from 0 down to minus its height, with
 * the current values kept in mTittleScorllY and mBottomScorllY.
 */
package com.obbetia.skyclientcenter.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.obbetia.skyclientcenter.util.UtilClass;
import com.obbetia.skypai.R;

public class ClickWebView extends WebView {
    public ClickWebView(Context context) {
        super(context);
        // Every constructor calls init, so the gesture detector exists before any touch arrives.
        init();
    }

    public ClickWebView(Context context, AttributeSet attrs, int defStyle,
                        boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init();
    }

    public ClickWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ClickWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private OnSingleTapUpListener mOnSingleTapUpListener;

    public interface OnSingleTapUpListener {
        public void OnSingleTapUp(float x, float y);
    }

    public void setOnSingleTapUpListener(OnSingleTapUpListener l) {
        mOnSingleTapUpListener = l;
    }


    private OnWebTouchListener mOnWebTouchListener;

    public interface OnWebTouchListener {
        public void OnKeyDown(float x, float y);
    }

    public void setOnWebTouchListener(OnWebTouchListener l) {
        mOnWebTouchListener = l;
    }

    /**
     * Every callback returns false, so the detector never claims an event and WebView's own
     * handling decides what onTouchEvent returns.
     */
    private GestureDetector.OnGestureListener myOnGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // If the view has not been laid out, width or height is 0 and the float division gives
            // Infinity or NaN rather than throwing.
            if (mOnSingleTapUpListener != null) {
                // Coordinates are passed as fractions of the view size. A tap at x=540 in a
                // 1080-wide view gives 0.5. Both are already relative to this view.
                mOnSingleTapUpListener.OnSingleTapUp(e.getX() / getWidth(), e.getY() / getHeight());
                return false;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

    };

    private GestureDetector detector;

    private void init() {
        // getContext is already valid here because init runs after the super constructor.
        detector = new GestureDetector(getContext(), myOnGestureListener);
    }

    private View mTittle;
    private View mBottom;
    private View mWebTitle;
    private int mTittleHeight = 0;
    private int mBottomHeight = 0;
    private int mTittleScorllY = 0;
    private int mBottomScorllY = 0;


    public void setTittle(View view) {
        mTittle = view;
        // The height is read at call time and is 0 if the view has not been laid out yet; the show
        // and hide methods read the live height instead.
        mTittleHeight = mTittle.getHeight();
        // The lookup runs inside the given view, so the title layout must contain that id for
        // showPush to work.
        mWebTitle = view.findViewById(R.id.title_middle_text);

    }

    public void setBottom(View view) {
        mBottom = view;
        mBottomHeight = mBottom.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The detector sees each event before WebView does, and its result is ignored, so
        // scrolling and link handling stay with WebView.
        detector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * Variant handler that requests focus on press and lets WebView process the event before the
     * detector sees it; its ACTION_UP case does nothing.
     */
    public boolean onTouchEvent1(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                requestFocus();
                break;
            }
            case MotionEvent.ACTION_UP: {

                break;
            }
        }

        boolean handled = super.onTouchEvent(ev);
        detector.onTouchEvent(ev);
        return handled;
    }

    private boolean isCancel = false;


    private float oldY = 0;
    private float downY = 0;
    private int oldScollY = 0;

    /**
     * Pulls a title scrolled further than the inner title text's height back to that height, at
     * once and without animation. Example: a 120 px bar fully hidden at 120 with a 50 px text view
     * moves to 50, showing its lower 70 px. A smaller offset is left as it is.
     */
    public void showPush() {
        if (mTittleScorllY > mWebTitle.getHeight()) {
            mTittleScorllY = mWebTitle.getHeight();
            mTittle.scrollTo(0, mTittleScorllY);
        }
    }

    /**
     * 隐藏title
     */
    public void hideTitle() {
        // ValueAnimator exists only from API 11; older releases jump straight to the hidden
        // offsets.
        if (UtilClass.getAndroidSDKVersion() >= 11) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(mTittleScorllY, mTittle.getHeight());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    mTittleScorllY = value;
                    mTittle.scrollTo(0, mTittleScorllY);
                }
            });
            // The duration is 2 ms per pixel still to travel, so a bar already partly hidden
            // finishes sooner. Example: a 100 px title at offset 30 takes 140 ms.
            valueAnimator.setDuration((mTittle.getHeight() - mTittleScorllY) * 2);

            // The bottom bar scrolls to a negative offset, which moves its content down out of its
            // own bounds.
            ValueAnimator bottomValueAnimator = ValueAnimator.ofInt(mBottomScorllY, -mBottom.getHeight());
            bottomValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    mBottomScorllY = value;
                    mBottom.scrollTo(0, mBottomScorllY);
                }
            });
            // mBottomScorllY is 0 or negative, so adding it gives the distance left. Example: an
            // 80 px bar at -20 animates for 120 ms.
            bottomValueAnimator.setDuration((mBottom.getHeight() + mBottomScorllY) * 2);

            // Both animators start together and write their offset fields on each frame, so the
            // fields track the drawn position for the next show or hide.
            valueAnimator.start();
            bottomValueAnimator.start();
        } else {
            mTittleScorllY = mTittle.getHeight();
            mTittle.scrollTo(0, mTittleScorllY);
            mBottomScorllY = -mBottom.getHeight();
            mBottom.scrollTo(0, mBottomScorllY);

        }

    }

    public void showTitle() {
        if (UtilClass.getAndroidSDKVersion() >= 11) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(mTittleScorllY, 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    mTittleScorllY = value;
                    mTittle.scrollTo(0, mTittleScorllY);
                }
            });
            // The offset is 0 or positive here, giving 2 ms per pixel back to 0; a title already
            // shown gets a zero duration.
            valueAnimator.setDuration(mTittleScorllY * 2);

            ValueAnimator bottomValueAnimator = ValueAnimator.ofInt(mBottomScorllY, 0);
            bottomValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    mBottomScorllY = value;
                    mBottom.scrollTo(0, mBottomScorllY);
                }
            });
            // The bottom offset is 0 or negative, so negating it yields a non-negative duration.
            bottomValueAnimator.setDuration(-mBottomScorllY * 2);

            valueAnimator.start();
            bottomValueAnimator.start();
        } else {
            mTittleScorllY = 0;
            mTittle.scrollTo(0, 0);
            mBottomScorllY = 0;
            mBottom.scrollTo(0, 0);
        }


    }


}
