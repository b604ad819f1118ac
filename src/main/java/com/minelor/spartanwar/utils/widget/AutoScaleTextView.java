/*
 * Single-line, end-ellipsized TextView that shrinks its font when the text does not fit. After
 * each measure it checks the last line for ellipsis; if found, it lowers the size, posts a bold
 * typeface switch and measures again.
 */
package com.minelor.spartanwar.utils.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoScaleTextView extends TextView {

	public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public AutoScaleTextView(Context context) {
		super(context);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.END);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		

		Layout layout = getLayout();

		if (layout != null) {

			int lines = layout.getLineCount();

			if (lines > 0) {
				int ellipsisCount = layout.getEllipsisCount(lines - 1);
				if (ellipsisCount > 0) {
					float textSize = getTextSize();

					// Worked example: 20 px becomes 19, passes the floor check and is set to 17
					// px, a 3 px step; from 15 px the value 14 hits the floor and shrinking stops.
					textSize -= 1;
					if (textSize <= 14) {
						return;
					}
					setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 2);

					new Handler().post(new BoldTypefaceRunnable(this));

					super.onMeasure(widthMeasureSpec, heightMeasureSpec);

				}
			}
		}
	}
}
