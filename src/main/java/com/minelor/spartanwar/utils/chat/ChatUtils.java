package com.minelor.spartanwar.utils.chat;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.chat.emoji.EmojiRegistry;

/**
 * Chat support held for the game's lifetime: the emoji registry that chat text is parsed with,
 * built at start so the first chat message does not wait for it, and let go at the end.
 */
public class ChatUtils {
	static EmojiRegistry emojiRegistry = null;

	public static void init() {
		emojiRegistry = EmojiRegistry.getInstance(GameActivity.instance);
	}

	public static void purge() {
		emojiRegistry = null;
	}
}
