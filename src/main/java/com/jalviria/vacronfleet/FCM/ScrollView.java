/*
 * Lays its children out in one horizontal row, each as wide as the view, and shows one at a time
 * by scrolling to that child's left edge. The current page index is the only state kept across
 * layouts. setToScreen clamps the index and tells the listener. A drag scrolls with the finger,
 * then snaps to a page on release.
 */
package com.jalviria.vacronfleet.FCM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** Pages its children side by side, one child a page; a sideways swipe moves one page. */
public class ScrollView extends ViewGroup {

	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}

	private OnScreenChangeListener listener;
	private int currentScreen = 0;
	private float downX;

	public ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		this.listener = listener;
	}

	public void setToScreen(int index) {
		// Clamped to 0 through childCount-1; with no children, min gives -1 and max lifts it to 0.
		currentScreen = Math.max(0, Math.min(index, getChildCount() - 1));
		scrollTo(currentScreen * getWidth(), 0);
		if (listener != null) {
			listener.onScreenChange(currentScreen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is given exactly this view's width, so in onLayout child i spans i*width
			// to (i+1)*width.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * (r - l), 0, (i + 1) * (r - l), child.getMeasuredHeight());
		}
		scrollTo(currentScreen * (r - l), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		// The gesture is taken from a child only once the finger has moved more than 10 pixels
		// sideways from where it went down, so taps still reach the child.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		float dx = ev.getX() - downX;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				scrollTo((int) (currentScreen * getWidth() - dx), 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release beyond a quarter of the width moves one page, and a leftward drag (dx
				// < 0) goes forward. On a 1080-pixel view, a 300-pixel drag left moves to the next
				// page, while a 200-pixel drag snaps back.
				int step = Math.abs(dx) > getWidth() / 4 ? (dx < 0 ? 1 : -1) : 0;
				setToScreen(currentScreen + step);
				break;
		}
		return true;
	}
}
