/*
 * The list lives in memory behind synchronized methods; load() fills it from the preferences, and
 * each add() writes the whole list back as comma-joined text.
 */
package com.minelor.spartanwar.utils.history;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.minelor.spartanwar.GameActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The emojis the player picked, most recent first, kept across runs in the game's preferences.
 */
public class EmojiHistory {
	private static final ArrayList<String> recent = new ArrayList<String>();

	private static SharedPreferences prefs() {
		// Its own preferences file, opened in mode 0 (private).
		return GameActivity.instance.getSharedPreferences("emoji_history", 0);
	}

	public static synchronized void load() {
		recent.clear();
		String saved = prefs().getString("recent", "");
		// Splitting "" would yield one empty name, hence the length check.
		if (saved.length() > 0)
			recent.addAll(Arrays.asList(saved.split(",")));
	}

	public static synchronized boolean contains(String emoji) {
		return recent.contains(emoji);
	}

	public static synchronized void add(String emoji) {
		// Earlier copies of the same emoji are not removed; callers can check contains first.
		recent.add(0, emoji);
		prefs().edit().putString("recent", TextUtils.join(",", recent)).commit();
	}

	/** A copy, most recent first. */
	public static synchronized ArrayList getRecentEmojis() {
		return new ArrayList<String>(recent);
	}
}
