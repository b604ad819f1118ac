/*
 * Runs on the UI thread for CommonUtils.createWebview. Inside CommonUtils.lock it passes the url
 * and rectangle to WebViewUtils.showHtml, then sets webviewDone and notifies so the blocked caller
 * returns.
 */
package com.minelor.spartanwar.utils.common;

import com.minelor.spartanwar.utils.webview.WebViewUtils;

final class CreateWebviewTask implements Runnable{
	
	final String url;
	final int x;
	final int y;
	final int width;
	final int height;
	
	CreateWebviewTask(String url,int x,int y,int width,int height){
		this.url = url;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void run(){
		synchronized(CommonUtils.lock){
			WebViewUtils.showHtml(url, this.x, this.y,this.width,this.height);
			CommonUtils.webviewDone = true;
			CommonUtils.lock.notify();
		}
	}
}
