/*
 * Callback invoked by MyRelativeLayout when Back is released during text input.
 */
package com.minelor.spartanwar.utils.view;

public interface ImeBackKeyListener {
	public void onImeBackKey();
}
