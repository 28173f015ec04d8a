/*
 * Hosts one body view and lets the user drag it downward to dismiss it, with damping during the
 * drag and a fling or distance rule deciding where it settles. Drags move the body with scrollTo,
 * where a negative mScrollY pushes its content down; a Scroller then animates to 0 (hideHeight),
 * to a third of the height (showHeight) or to the full height (closeHeight), and computeScroll
 * applies each step. state records the last target, and when an animation toward the full height
 * ends, computeScroll calls the IUpDownView listener's closeView. Outside the half state, touches
 * reach this view's own handler only after a caller turns on interception through
 * setInterceptTouchEvent.
 */
package com.obbetia.skyclientcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.obbetia.skypai.R;

public class UpDownView extends FrameLayout {

    public UpDownView(Context context) {
        super(context);
        init(context);
    }

    public UpDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public UpDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public interface IUpDownView {
        void closeView();
    }

    private IUpDownView mIUpDownView;

    public void setIUpDownView(IUpDownView l) {
        mIUpDownView = l;
    }

    private Scroller mScroller;
    /**
     * 滑动的距离
     */
    private int mScrollY = 0;
    private final int SNAP_VELOCITY = 3000;
    private final int scrollLeftSpace = 20;
    private final int TOP_STATE = 0;
    private final int HAHF_STATE = 1;
    private final int ALL_STATE = 2;
    private int state = TOP_STATE;
    private final int TITTLE_HEIGHT = 86;
    private final int BOTTOM_HEIGHT = 86;
    private boolean isNeedIntercept = false;
    private boolean firstIntercept = false;
    private boolean isOutZu = false;

    private void init(Context context) {
        // 创建Scroller的实例
        mScroller = new Scroller(getContext());
    }

    private View mBody;

    /**
     * Removing earlier children keeps a single body; colour 0 makes its background fully
     * transparent, so whatever lies behind shows through as it slides.
     */
    public void setBody(View view) {
        removeAllViews();
        mBody = view;
        mBody.setBackgroundColor(0);
        mTittle = mBody.findViewById(R.id.top_title);
        mBottom = mBody.findViewById(R.id.web_bottom);
        addView(mBody);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each new gesture clears the interception flags and the damping switch, so choices from
        // an earlier gesture do not carry over.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                isNeedIntercept = false;
                firstIntercept = false;
                isOutZu = false;
                break;
            }
        }
        switch (state) {
            // In the half state the switch falls through to the final return, so every event is
            // intercepted and the body's children do not get the gesture.
            case HAHF_STATE: {
                break;
            }
            default: {
                // The flag comes only from setInterceptTouchEvent; until it is set, the default
                // FrameLayout logic passes events on.
                if (isNeedIntercept) {
                    if (!firstIntercept) {
                        // 首次拦截时以按下事件开始本view的拖动
                        MotionEvent newMotionEvent = ev;
                        // ev is the same object, not a copy, so the incoming event itself becomes
                        // a DOWN; feeding it to onTouchEvent records the start point, so the first
                        // MOVE measures from here rather than from a stale position.
                        newMotionEvent.setAction(MotionEvent.ACTION_DOWN);
                        this.onTouchEvent(newMotionEvent);
                        firstIntercept = true;
                    }
                    return true;
                } else {
                    return super.onInterceptTouchEvent(ev);
                }
            }
        }
        return true;
    }

    public void setInterceptTouchEvent(MotionEvent ev, boolean isNeedInterceptTouchEvent) {
        // Only the boolean is used; the event argument is ignored.
        isNeedIntercept = isNeedInterceptTouchEvent;
    }

    private float oldX;
    private float oldY;
    private VelocityTracker mVelocityTracker;
    private View mTittle;
    private View mBottom;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 如果Scroller没有结束滚动
                if (!mScroller.isFinished()) {
                    // 停止Scroller
                    mScroller.abortAnimation();
                }

                oldX = event.getX();
                oldY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - oldX;
                float dy = event.getY() - oldY;
                // Dragging down gives a positive dy and so a more negative mScrollY.
                mScrollY = mScrollY - (int) dy;
                // dx在此处用作body实际滚动的位置：未超过一半高度前有阻尼效果
                if (mScrollY > 0) {
                    // Clamping at 0 stops the body being dragged upward past its resting place.
                    mScrollY = 0;
                    dx = mScrollY;
                } else if (mScrollY > -getHeight() / 2) {
                    // Within the top half the body moves at one third of the finger travel until
                    // the finger once passes half the height; after that isOutZu keeps it at 1:1
                    // until the intercept sees the next DOWN. Example: height 1200, a 300 px pull
                    // gives mScrollY -300 and a body offset of -100.
                    if (!isOutZu) {
                        dx = mScrollY / 3;
                    } else {
                        dx = mScrollY;
                    }
                } else {
                    // Beyond half the height the body follows the finger exactly; with 1200 px, an
                    // mScrollY of -700 moves the body to -700.
                    isOutZu = true;
                    dx = mScrollY;
                }
                if (mBody != null) {
                    mBody.scrollTo(0, (int) dx);
                }
                oldX = event.getX();
                oldY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The release animation starts where the body is shown, which is damped in the
                // first half.
                if (mBody != null) {
                    mScrollY = mBody.getScrollY();
                }
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Units of 1000 give pixels per second, the scale SNAP_VELOCITY is measured in.
                velocityTracker.computeCurrentVelocity(1000);
                // A positive value means a downward fling.
                int velocityY = (int) velocityTracker.getYVelocity();
                // A fast fling decides first, whatever the position; otherwise a body past half
                // the height closes and anything else returns to the top. Example: height 1200,
                // body at -700, slow release closes.
                if (velocityY > SNAP_VELOCITY) {
                    closeHeight();
                } else if (velocityY < -SNAP_VELOCITY) {
                    hideHeight();
                } else if (mScrollY < -getHeight() / 2) {
                    closeHeight();
                } else if (mScrollY < -10) {
                    hideHeight();
                } else {
                    hideHeight();
                }
                // The tracker is cleared rather than recycled, so the next gesture reuses it.
                velocityTracker.clear();
                mVelocityTracker.clear();
                break;
            }

        }
        return true;
    }

    /**
     * 平滑关闭
     */
    public void closeHeight() {
        // dy is the distance left to the full height, and the duration is 1 ms per pixel. Example:
        // height 1200 from -700 gives dy -500 and 500 ms.
        int dy = -getHeight() - mScrollY;
        // 这里调用mScroller的startScroll()方法来设置滚动的相关数值，以当前位置为起始位置
        mScroller.startScroll(0, mScrollY, 0, dy, Math.abs(dy));
        invalidate();// 这里必须调用invalidate()才能保证computeScroll()会被调用，否则不一定会刷新界面，看不到滚动效果
        state = ALL_STATE;
    }

    /**
     * 平滑显示Height
     */
    public void showHeight() {
        // The target is a third of the height, e.g. -400 for 1200 px; state becomes HAHF_STATE, in
        // which onInterceptTouchEvent takes every event.
        int dy = -getHeight() / 3 - mScrollY;
        // 这里调用mScroller的startScroll()方法来设置滚动的相关数值，以当前位置为起始位置
        mScroller.startScroll(0, mScrollY, 0, dy, Math.abs(dy));
        invalidate();// 这里必须调用invalidate()才能保证computeScroll()会被调用，否则不一定会刷新界面，看不到滚动效果
        state = HAHF_STATE;
    }

    /**
     * 平滑隐藏Height
     */
    public void hideHeight() {
        // Always animates back to 0; from -300 this is a 300 px move over 300 ms.
        int dy = 0 - mScrollY;
        // 这里调用mScroller的startScroll()方法来设置滚动的相关数值，以当前位置为起始位置
        mScroller.startScroll(0, mScrollY, 0, dy, Math.abs(dy));
        invalidate();// 这里必须调用invalidate()才能保证computeScroll()会被调用，否则不一定会刷新界面，看不到滚动效果
        state = TOP_STATE;
    }

    /**
     * Marks that an animation actually ran, so closeView fires once when it ends and not on each
     * later idle computeScroll.
     */
    boolean isComputeScroll = false;

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            isComputeScroll = true;
            // 这里调用View的scrollTo()完成实际的滚动
            mScrollY = mScroller.getCurrY();
            if (mBody != null) {
                mBody.scrollTo(0, mScrollY);
            }
            // 必须调用该方法，否则不一定能看到滚动效果
            postInvalidate();
        } else {
            // 滚动结束后，若已完全关闭则通知关闭
            if (isComputeScroll && mIUpDownView != null) {
                // Only a finished close animation notifies the listener; ending in the top or half
                // state does nothing.
                switch (state) {
                    case ALL_STATE:
                        mIUpDownView.closeView();
                        break;
                }
                isComputeScroll = false;
            }
            super.computeScroll();
        }
    }

}
