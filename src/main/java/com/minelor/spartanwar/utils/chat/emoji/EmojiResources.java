package com.minelor.spartanwar.utils.chat.emoji;

import java.util.Arrays;
import java.util.stream.Stream;

/**
 * The emoji sets shown on the chat panel's tabs 2 to 6 (tab 1 is the recent list). Each name has
 * its image assets/emoji/name.png.
 */
public class EmojiResources {
	public static final String[] tab2Emojis = { "smile", "grin", "laugh", "wink", "blush", "cool", "cry",
		"angry", "sleepy", "shock", "kiss", "love", "sad", "tongue", "sweat", "sick", "think", "calm",
		"proud", "shy", "silly", "scared", "bored", "dizzy", "happy" };
	public static final String[] tab3Emojis = { "thumbsup", "thumbsdown", "clap", "wave", "ok", "fist", "pray" };
	public static final String[] tab4Emojis = { "cat", "dog", "horse", "lion", "eagle", "snake", "owl" };
	public static final String[] tab5Emojis = { "sword", "shield", "crown", "gem", "gold", "castle", "flag" };
	public static final String[] tab6Emojis = { "sun", "moon", "star", "fire", "rain", "tree", "flower" };
	/** Every emoji name. */
	public static final String[] names = Stream.of(tab2Emojis, tab3Emojis, tab4Emojis, tab5Emojis, tab6Emojis)
		.flatMap(Arrays::stream).toArray(String[]::new);
}
