package com.cydefen.sdk;

import android.view.View;

class  LogCommandActivity$3 implements android.view.View.OnClickListener{
	final LogCommandActivity activity;
	LogCommandActivity$3(LogCommandActivity owner){
		activity = owner;
	}

	/**
	 * Cancel closes the activity without forwarding the URI.
	 */
	public void onClick(View view) {
		activity.finish();
	}
}
