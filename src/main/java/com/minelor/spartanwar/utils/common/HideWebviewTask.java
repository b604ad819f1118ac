/*
 * Runs on the UI thread for hideWebview: it passes the hidden flag unchanged to
 * WebViewUtils.setWebViewVisible, then sets webviewDone and notifies the waiting caller.
 */
package com.minelor.spartanwar.utils.common;

import com.minelor.spartanwar.utils.webview.WebViewUtils;

final class HideWebviewTask implements Runnable{		
	
	final boolean hidden;
	
	HideWebviewTask(boolean hidden){
		this.hidden = hidden;
	}
	
	@Override
	public void run(){
		synchronized(CommonUtils.lock){
			WebViewUtils.setWebViewVisible(this.hidden);
			CommonUtils.webviewDone = true;
			CommonUtils.lock.notify();
		}
	}
}
