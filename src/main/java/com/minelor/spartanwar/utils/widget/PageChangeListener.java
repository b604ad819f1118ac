package com.minelor.spartanwar.utils.widget;

/**
 * Told the page that a ScrollLayout shows after each swipe.
 */
public interface PageChangeListener {
	void accept(int page);
}
