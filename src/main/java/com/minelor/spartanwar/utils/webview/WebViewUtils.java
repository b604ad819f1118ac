package com.minelor.spartanwar.utils.webview;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.system.DeviceInfo;

/**
 * The one web view the engine shows over the game layout; called on the UI thread. Rectangles are
 * in the engine's design coordinates and scaled to the screen, as TextInput does.
 */
public class WebViewUtils {
	static WebView webView = null;

	public static void showUrl(String url, int x, int y, int width, int height) {
		place(x, y, width, height).loadUrl(url);
	}

	public static void showHtml(String html, int x, int y, int width, int height) {
		place(x, y, width, height).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	public static void setWebViewPosition(int x, int y) {
		if (webView != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
			params.leftMargin = (int) (x * DeviceInfo.getWidthScale());
			params.topMargin = (int) (y * DeviceInfo.getHeightScale());
			webView.setLayoutParams(params);
		}
	}

	/**
	 * true hides the view, false shows it again.
	 */
	public static void setWebViewVisible(boolean hidden) {
		if (webView != null) {
			webView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		}
	}

	public static void removeWebView() {
		if (webView != null) {
			GameActivity.instance.getGameLayout().removeView(webView);
			webView.destroy();
			webView = null;
		}
	}

	private static WebView place(int x, int y, int width, int height) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width * DeviceInfo.getWidthScale()), (int) (height * DeviceInfo.getHeightScale()));
		if (webView == null) {
			webView = new WebView(GameActivity.instance);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new LinkClient());
			GameActivity.instance.getGameLayout().addView(webView, params);
		} else {
			webView.setLayoutParams(params);
			webView.setVisibility(View.VISIBLE);
		}
		setWebViewPosition(x, y);
		return webView;
	}

	/**
	 * A followed link is not loaded here: it goes to the engine, on the game thread.
	 */
	static final class LinkClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			CommonUtils.postToGameThread(new Runnable() {
				public void run() {
					CommonUtils.callLuaHandleWebViewURL(url);
				}
			});
			return true;
		}
	}
}
