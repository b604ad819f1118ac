/*
 * Activity that acts on a log command carried in the "action" query parameter of its launch
 * intent's data URI. It first checks the session returned by SessionFactory; if that session is
 * not initialized, it only shows a notice with an OK button that closes it. For logenable and
 * logdisable it asks for confirmation and, on OK, passes the whole URI string to the session's
 * acceptURI. logsend is passed on at once without asking. A missing URI, a missing action or any
 * other action closes the activity straight away.
 */
package com.cydefen.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LogCommandActivity extends Activity {

	private static final String TAG = "tango.sdk.LogCommandActivity";
	private static final String SDK_NOT_INIT_PROMPT = "Tango SDK is not initialized. Please launch your app first.";
	private static final String ENABLE_LOG_PROMPT = "Enable Tango SDK log?";
	private static final String DISABLE_LOG_PROMPT = "Disable Tango SDK log?";

	/**
	 * Kept in a field so the OK listener, which runs after onCreate has returned, can still read
	 * the URI.
	 */
	Uri m_uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		// Checked before the intent is read, so nothing is forwarded to an uninitialized session
		// even when the URI is valid.
		if (!SessionFactory.getSession().isInitialized()) {
			Button btn_ok = new Button(this);
			btn_ok.setText("OK");
			btn_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finish();
				}
			});

			TextView notice = new TextView(this);
			notice.setText(SDK_NOT_INIT_PROMPT);
			notice.setTextSize(24);
			notice.setPadding(8, 8, 0, 0);

			RelativeLayout rLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rLayout.addView(notice, textViewLayoutParams);
			RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rLayout.addView(btn_ok, buttonLayoutParams);

			setContentView(rLayout);
			return;
		}

		m_uri = getIntent().getData();

		if (m_uri == null) {
			finish();
			return;
		}

		// Returns null when the query has no action key, for example a URI with no query string,
		// and that case simply closes the activity.
		String action = m_uri.getQueryParameter("action");
		if (action == null) {
			finish();
			return;
		}

		// Matching ignores case, so action=LogEnable and action=LOGDISABLE both show the prompt.
		if (action.equalsIgnoreCase("logenable") || action.equalsIgnoreCase("logdisable")) {
			Button btn_ok = new Button(this);
			btn_ok.setText("OK");
			btn_ok.setId(1);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (m_uri != null) {
						String uri = m_uri.toString();
						Log.v(TAG, "passing " + uri + " to Session");
						// The full string, query included, goes to acceptURI, so the session sees
						// the same action value that chose this prompt.
						SessionFactory.getSession().acceptURI(uri);
						finish();
					}
				}
			});

			Button btn_cancel = new Button(this);
			btn_cancel.setId(2);
			btn_cancel.setText("Cancel");
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finish();
				}
			});

			TextView textview = new TextView(this);
			textview.setTextSize(24);
			textview.setPadding(8, 8, 0, 0);
			// Only the label differs between the two actions; the OK button forwards the URI the
			// same way for both.
			if (action.equalsIgnoreCase("logenable")) {
				textview.setText(ENABLE_LOG_PROMPT);
			} else {
				textview.setText(DISABLE_LOG_PROMPT);
			}

			RelativeLayout rLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rLayout.addView(textview, textViewLayoutParams);

			RelativeLayout.LayoutParams leftButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			leftButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// Margins are in pixels: OK sits 160 px in from the left edge and Cancel 160 px in
			// from the right, both centred vertically.
			leftButtonLayoutParams.setMargins(160, 0, 0, 0);
			rLayout.addView(btn_ok, leftButtonLayoutParams);

			RelativeLayout.LayoutParams rightButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rightButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rightButtonLayoutParams.setMargins(0, 0, 160, 0);
			rLayout.addView(btn_cancel, rightButtonLayoutParams);

			setContentView(rLayout);
		} else if (action.equalsIgnoreCase("logsend")) {
			// No prompt for logsend; the URI is forwarded and the activity closes within this same
			// call.
			SessionFactory.getSession().acceptURI(m_uri.toString());
			finish();
		} else {
			// unknown action
			finish();
		}
	}

}
