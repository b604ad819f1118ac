package com.cydefen.sdk;

import android.view.View;

class  LogCommandActivity$1 implements android.view.View.OnClickListener{
	final LogCommandActivity activity;
	LogCommandActivity$1(LogCommandActivity owner){
		activity = owner;
	}

	/**
	 * Dismisses the not-initialized notice by closing the activity.
	 */
	public void onClick(View view) {
		activity.finish();
	}
}
