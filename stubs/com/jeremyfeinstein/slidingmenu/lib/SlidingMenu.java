/*
 * Small replacement for SlidingMenu, which the registry does not serve: a view that holds the
 * content ("above") and a menu ("behind") that showMenu()/showContent()/toggle() show over the
 * left side of the content. A right swipe on the content opens the menu when the touch mode is
 * TOUCHMODE_FULLSCREEN; a touch on the content left uncovered closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu lies on the left of the content. */
	public static final int LEFT = 0;
	/** A swipe anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Only code opens the menu. */
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mAbove;
	private final FrameLayout mBehind;
	private final Paint mPaint = new Paint();
	private final int mTouchSlop;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mShadowWidth;
	private float mFadeDegree;
	private float mDownX, mDownY;
	private boolean mHandled;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mAbove = new FrameLayout(context);
		mBehind = new FrameLayout(context);
		// The menu takes the touches that fall on it, so they never reach the content below.
		mBehind.setClickable(true);
		mBehind.setVisibility(View.GONE);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/** The menu leaves this much of the content uncovered on the right. */
	public void setBehindOffsetRes(int resId) {
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.rightMargin = getResources().getDimensionPixelSize(resId);
		mBehind.setLayoutParams(lp);
	}

	/** How much the uncovered content is darkened while the menu shows (0 none, 1 black). */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return mBehind.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		mBehind.setVisibility(View.VISIBLE);
		invalidate();
	}

	public void showContent() {
		mBehind.setVisibility(View.GONE);
		invalidate();
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!isMenuShowing()) {
			return;
		}
		int edge = mBehind.getRight();
		mPaint.setColor(0xFF000000);
		mPaint.setAlpha((int) (mFadeDegree * 255));
		canvas.drawRect(edge, 0, getWidth(), getHeight(), mPaint);
		mPaint.setAlpha(0x60);
		canvas.drawRect(edge, 0, edge + mShadowWidth, getHeight(), mPaint);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches no child took are followed too, so a swipe on a bare part of the content opens
		// the menu.
		handleTouch(ev);
		return true;
	}

	private boolean handleTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mHandled = isMenuShowing() && mDownX >= mBehind.getRight();
			if (mHandled) {
				showContent();
			}
			return mHandled;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mHandled && !isMenuShowing() && mTouchModeAbove == TOUCHMODE_FULLSCREEN
					&& dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mHandled = true;
				showMenu();
			}
			return mHandled;
		default:
			return mHandled;
		}
	}
}
