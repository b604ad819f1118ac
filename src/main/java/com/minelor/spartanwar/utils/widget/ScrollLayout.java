/*
 * Pages its children horizontally by moving its own scroll offset rather than the children. Each
 * child is laid out one view width to the right of the previous one. A drag scrolls the content,
 * and a release snaps to a whole page through a Scroller animation. The intercept and touch
 * handlers share downX, lastX and dragging, so a drag that begins on a child is taken over once it
 * passes the touch slop.
 */
package com.minelor.spartanwar.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: its children (the emoji grids) lie side by side, one page per width of this
 * view. A swipe of more than a quarter page moves one page; the page then shown goes to the
 * PageChangeListener set with setScrollListener.
 */
public class ScrollLayout extends ViewGroup {
	private final Scroller scroller;
	private final int touchSlop;
	private PageChangeListener scrollListener = null;
	private int currentPage = 0;
	private float downX, lastX;
	private boolean dragging = false;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScrollListener(PageChangeListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured to exactly this view's size, so every page fills one width.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		// After a size change the offset is reset so the current page lines up with the new width.
		if (changed)
			scrollTo(currentPage * w, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		}
		// True takes the rest of the gesture from the child, so a touch that stays within the slop
		// still reaches the child.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downX = lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Content moves against the finger: a finger moving 20 px left scrolls 20 px right.
			scrollBy((int)(lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			int offset = getScrollX() - currentPage * getWidth();
			// With width 400 on page 1, scrollX 520 gives offset 120, which is over 100, so it
			// goes to page 2; an offset of 80 stays on page 1.
			snapToPage(currentPage + (offset > getWidth() / 4 ? 1 : offset < -getWidth() / 4 ? -1 : 0));
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		// Clamping keeps the target on an existing page, so a swipe past either end springs back.
		// With no children it gives 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = page * getWidth() - getScrollX();
		// The duration is 2 ms per pixel, capped at 400 ms, so 150 px takes 300 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(400, Math.abs(dx) * 2));
		invalidate();
		// The page and listener update at once, before the animation ends; the listener fires even
		// when the page is unchanged.
		currentPage = page;
		if (scrollListener != null)
			scrollListener.accept(page);
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each redraw steps the offset toward the target and asks for
		// another redraw.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
