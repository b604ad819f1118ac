/*
 * Runs on the UI thread for CommonUtils.openWebview. Inside CommonUtils.lock it passes the url and
 * rectangle to WebViewUtils.showUrl, then sets webviewDone and notifies so the blocked caller
 * returns.
 */
package com.minelor.spartanwar.utils.common;

import com.minelor.spartanwar.utils.webview.WebViewUtils;

final class OpenWebviewTask implements Runnable{
	
	final String url;
	final int x;
	final int y;
	final int width;
	final int height;
	
	OpenWebviewTask(String url,int x,int y,int width,int height){
		this.url = url;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void run(){
		synchronized(CommonUtils.lock){
			WebViewUtils.showUrl(url, this.x, this.y,this.width,this.height);
			CommonUtils.webviewDone = true;
			CommonUtils.lock.notify();
		}
	}
}
