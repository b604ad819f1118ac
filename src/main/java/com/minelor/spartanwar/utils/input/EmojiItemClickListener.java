/*
 * Handles a tap in an emoji grid by reading the tapped EmojiView's emoji string, recording it in
 * EmojiHistory once, and appending its spannable form to the shared edit field.
 */
package com.minelor.spartanwar.utils.input;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.chat.EmojiView;
import com.minelor.spartanwar.utils.chat.emoji.EmojiParser;
import com.minelor.spartanwar.utils.history.EmojiHistory;

class EmojiItemClickListener implements AdapterView.OnItemClickListener {
  final TextInput textInput;

  EmojiItemClickListener(TextInput textInput) {
    this.textInput = textInput;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    // The cast assumes every item view in the adapter is an EmojiView.
    EmojiView emojiView = (EmojiView)view;
    String emoji = emojiView.getEmoji();
    SpannableStringBuilder builder = EmojiParser.toSpannable(emoji, GameActivity.instance);
    // The contains check keeps duplicates out of the history, which is updated even when parsing
    // yields null.
    if (!EmojiHistory.contains(emoji))
      EmojiHistory.add(emoji); 
    // Appending keeps the existing text, unlike BackspaceClickListener, which rebuilds the whole
    // field.
    if (builder != null)
      TextInput.editText.append(builder); 
  }
}
