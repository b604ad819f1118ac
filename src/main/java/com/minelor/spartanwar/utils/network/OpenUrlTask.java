package com.minelor.spartanwar.utils.network;

import android.content.Intent;
import android.net.Uri;

import com.minelor.kings_empire.tango.R;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.system.AppLog;

final class OpenUrlTask implements Runnable {
    final String url;

    OpenUrlTask(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));

            // indexOf matches the scheme anywhere in the string, not only at the start.
            if (this.url.indexOf("market://") != -1) {
            	GameActivity.instance.startActivity(i);
            }
            else if (this.url.indexOf("onemobile://") != -1) {
            	GameActivity.instance.startActivity(i);
            }
            else {
            	GameActivity.instance.startActivity(Intent.createChooser(i, GameActivity.instance.getString(R.string.open_url_tip)));
            }
        }
        catch (Exception e) {
            if (this.url.indexOf("market://") != -1) {
                String temp = "http://play.google.com/store/apps/" + this.url.substring("market://".length());
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(temp));
                GameActivity.instance.startActivity(Intent.createChooser(i, GameActivity.instance.getString(R.string.open_url_tip)));
            }
            else {
                AppLog.logException("ExtHttpConnection", e);
            }
        }
    }
}
