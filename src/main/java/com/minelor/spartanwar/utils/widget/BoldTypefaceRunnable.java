/*
 * Task posted by AutoScaleTextView after shrinking its text; when run it switches the view to the
 * default bold typeface.
 */
package com.minelor.spartanwar.utils.widget;

import android.graphics.Typeface;

class BoldTypefaceRunnable implements Runnable {
	final AutoScaleTextView textView;

	BoldTypefaceRunnable(AutoScaleTextView textView) {
		this.textView = textView;
	}

	public void run() {
		textView.setTypeface(Typeface.DEFAULT_BOLD);
	}
}
