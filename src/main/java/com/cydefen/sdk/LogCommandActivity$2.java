package com.cydefen.sdk;

import android.util.Log;
import android.view.View;

class  LogCommandActivity$2 implements android.view.View.OnClickListener{
	final LogCommandActivity activity;
	LogCommandActivity$2(LogCommandActivity owner){
		activity = owner;
	}

	/**
	 * Confirms the command by forwarding the whole stored URI to the session. Does nothing if no
	 * URI was stored.
	 */
	public void onClick(View view) {
		if (activity.m_uri != null) {
			String uri = activity.m_uri.toString();
			Log.v("tango.sdk.LogCommandActivity", "passing " + uri + " to Session");
			SessionFactory.getSession().acceptURI(uri);
			activity.finish();
		}
	}
}
