package com.minelor.spartanwar.google.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.minelor.spartanwar.utils.notification.NotificationUtils;

/**
 * Shows a pushed message (with its link, when given) in a dialog while the game is not in the
 * foreground; the activity ends with the dialog.
 */
public class GCMMessageActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        AlertDialog dialog = NotificationUtils.createConfirmDialog(this, intent.getStringExtra("message"), intent.getStringExtra("url"));
        dialog.setOnDismissListener(new FinishOnDismissListener(this));
        dialog.show();
    }
}
