package com.minelor.spartanwar.utils.widget;

/**
 * Single-method callback that receives one int result.
 */
public interface Callback2 {
	void accept(int result);
}
