/*
 * Root layout that catches Back before the soft keyboard sees it while text input is shown and a
 * listener is set. It caps its measured height at the screen height while text input shows and no
 * movie is playing.
 */
package com.minelor.spartanwar.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.minelor.spartanwar.utils.input.TextInput;
import com.minelor.spartanwar.utils.system.DeviceInfo;
import com.minelor.spartanwar.utils.video.VideoEngine;

public class MyRelativeLayout extends RelativeLayout {
	private ImeBackKeyListener imeBackKeyListener = null;

	public MyRelativeLayout(Context context) {
		super(context);
	}

	public MyRelativeLayout(Context context, AttributeSet as) {
		super(context, as);
	}

	public MyRelativeLayout(Context context, AttributeSet as, int defStyle) {
		super(context, as, defStyle);
	}

	/**
	 * Back is tracked on its first down and the listener fires only on an uncancelled up of that
	 * tracked press, so repeats never trigger it. Both halves return true, so the IME never gets
	 * Back.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (TextInput.isShowing && imeBackKeyListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			KeyEvent.DispatcherState state = getKeyDispatcherState();
			if (state != null) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					state.startTracking(event, this);
					return true;
				} else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
					imeBackKeyListener.onImeBackKey();
					
					return true;
				}
			}
		}
		
		return super.dispatchKeyEventPreIme(event);
	}

	public ImeBackKeyListener getImeBackKeyListener() {
		return imeBackKeyListener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * AT_MOST with the screen height lets children shrink the layout but never grow it past the
	 * screen. During a movie the parent's own spec is kept so the video keeps its size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (TextInput.isShowing && !VideoEngine.playingMovie) {
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(DeviceInfo.getScreenHeight(), MeasureSpec.AT_MOST));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(oldw, oldh, oldw, oldh);
	}

	public void setImeBackKeyListener(ImeBackKeyListener imeBackKeyListener) {
		this.imeBackKeyListener = imeBackKeyListener;
	}
}
