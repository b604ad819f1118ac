/*
 * Gives one emoji grid page a fixed 21-entry window on a shared name list; item ids are absolute
 * indexes into that list, and dpToPx sizes each cell.
 */
package com.minelor.spartanwar.utils.chat;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * dp to pixels, and the adapter of one page of the emoji grid: page p shows the names 21 * p to
 * 21 * p + 20 as EmojiView cells.
 */
public class DpUtils extends BaseAdapter {
	private final Context context;
	private final ArrayList names;
	private final int start;

	public DpUtils(Context context, ArrayList names, int page) {
		this.context = context;
		this.names = names;
		this.start = page * 21;
	}

	public DpUtils(Context context, String[] names, int page) {
		// The array is copied into its own list, so the adapter does not write through to the
		// caller's array.
		this(context, new ArrayList<String>(Arrays.asList(names)), page);
	}

	public static int dpToPx(float dp) {
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.33 gives 13.3 + 0.5,
		// truncated to 13.
		return (int)(dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public int getCount() {
		// With 25 names, page 1 starts at 21 and shows 4 cells; page 2 would be negative and is
		// clamped to 0.
		return Math.max(0, Math.min(21, names.size() - start));
	}

	@Override
	public Object getItem(int position) {
		return names.get(start + position);
	}

	@Override
	public long getItemId(int position) {
		return start + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled EmojiView is reused; any other view is replaced by a new one.
		EmojiView view = convertView instanceof EmojiView ? (EmojiView)convertView : new EmojiView(context);
		view.setEmoji((String)getItem(position));
		return view;
	}
}
