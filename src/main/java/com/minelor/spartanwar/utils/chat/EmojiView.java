/*
 * A fixed-size grid cell that loads its emoji image from the app's assets each time setEmoji is
 * called.
 */
package com.minelor.spartanwar.utils.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.minelor.spartanwar.utils.system.AppLog;

import java.io.InputStream;

/**
 * A cell of the emoji grid showing one emoji, the image assets/emoji/name.png.
 */
public class EmojiView extends ImageView {
	private String emoji = null;

	public EmojiView(Context context) {
		super(context);
		// Every cell is a 32 dp square.
		setLayoutParams(new AbsListView.LayoutParams(DpUtils.dpToPx(32.0F), DpUtils.dpToPx(32.0F)));
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setEmoji(String emoji) {
		this.emoji = emoji;
		// The stream is closed either way; a missing asset throws, is logged and clears the image,
		// while the name stays set.
		try (InputStream in = getContext().getAssets().open("emoji/" + emoji + ".png")) {
			setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (Exception e) {
			AppLog.logException("EmojiView", e);
			setImageDrawable(null);
		}
	}

	public String getEmoji() {
		return emoji;
	}
}
