/*
 * Runs on the UI thread for moveWebview: it moves the webview to x, y through
 * WebViewUtils.setWebViewPosition, then sets webviewDone and notifies under the lock to release
 * the waiting caller.
 */
package com.minelor.spartanwar.utils.common;

import com.minelor.spartanwar.utils.webview.WebViewUtils;

final class MoveWebviewTask implements Runnable{
	
	final int x;
	final int y;
	
	MoveWebviewTask(int x,int y){
		this.x = x;
		this.y = y;
	}
	
	@Override
	public void run(){
		synchronized(CommonUtils.lock){
			WebViewUtils.setWebViewPosition(this.x,this.y);
			CommonUtils.webviewDone = true;
			CommonUtils.lock.notify();
		}
	}
}
