/*
 * Opens the stored URI with an ACTION_VIEW intent started from the game activity. It is used by
 * the "learn more" button of warning dialogs, with the localized billing help URL.
 */
package com.minelor.spartanwar;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUriClickListener implements
DialogInterface.OnClickListener {

	final GameActivity activity;
	final Uri uri;

	OpenUriClickListener(GameActivity activity, Uri uri) {
		this.activity = activity;
		this.uri = uri;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

}
