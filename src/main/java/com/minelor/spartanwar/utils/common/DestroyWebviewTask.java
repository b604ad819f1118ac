/*
 * Runs on the UI thread for destroyWebview: it removes the webview through WebViewUtils, then sets
 * webviewDone and notifies the waiting caller under the lock.
 */
package com.minelor.spartanwar.utils.common;

import com.minelor.spartanwar.utils.webview.WebViewUtils;

final class DestroyWebviewTask implements Runnable{		
	
	@Override
	public void run(){
		synchronized(CommonUtils.lock){
			WebViewUtils.removeWebView();
			CommonUtils.webviewDone = true;
			CommonUtils.lock.notify();
		}
	}
}
