package com.minelor.spartanwar.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert shown for the engine's showAlertView. Its setters chain; the button carries the alert's
 * index back to the engine.
 */
public class GameAlertDialog extends AlertDialog {
	private int alertId = 0;

	public GameAlertDialog(Context context) {
		super(context);
	}

	public GameAlertDialog setAlertId(int alertId) {
		this.alertId = alertId;
		return this;
	}

	public GameAlertDialog setMessage(String message) {
		super.setMessage(message);
		return this;
	}

	public GameAlertDialog setButton(String text, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_POSITIVE, text, listener);
		return this;
	}

	/**
	 * The index the engine gave this alert, reported when its button is pressed.
	 */
	public int getButtonIndex() {
		return alertId;
	}
}
