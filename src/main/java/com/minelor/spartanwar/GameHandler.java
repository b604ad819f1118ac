/*
 * Runs numbered UI messages against GameActivity.instance. The messages cover the unzip dialog
 * (show, progress, failure, completion), layout reset, view refresh and game start. Every case
 * dereferences the static instance, so messages must only arrive while the activity exists. Unzip
 * completion hides the dialog before starting the game.
 */
package com.minelor.spartanwar;

import android.os.Handler;
import android.os.Message;

final class GameHandler extends Handler {
	/**
	 * Message codes carried in msg.what. UIHDL_UNZIP_PROGRESS passes its value in arg1.
	 */
	public final static int UIHDL_SHOW_UNZIP_DIALOG = 1000;
	public final static int UIHDL_UNZIP_FAILED = 1001;
	public final static int UIHDL_UNZIP_PROGRESS = 1002;
	public final static int UIHDL_UNZIP_COMPLETE = 1003;
	public final static int UIHDL_RESET_LAYOUT = 1004;
	public final static int UIHDL_REFRESH_VIEW = 1005;
	public final static int UIHDL_START_GAME = 1006;
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case UIHDL_SHOW_UNZIP_DIALOG:
				GameActivity.instance.showUnzipDialog();
				break;
			case UIHDL_UNZIP_FAILED:
				GameActivity.instance.hideUnzipDialog();
				GameActivity.instance.showDialog(GameActivity.DIALOG_UNZIP_FAILED);
				break;
			case UIHDL_UNZIP_PROGRESS:
				GameActivity.instance.updateUnzipProgress(msg.arg1);
				break;
			case UIHDL_UNZIP_COMPLETE:
				GameActivity.instance.hideUnzipDialog();
				GameActivity.instance.startGame();
				break;
			case UIHDL_RESET_LAYOUT:
				GameActivity.instance.resetLayout();
				break;
			case UIHDL_REFRESH_VIEW:
				GameActivity.instance.refreshView();
				break;
			case UIHDL_START_GAME:
				GameActivity.instance.startGame();
				break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
