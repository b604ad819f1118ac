/*
 * Click handler for a backspace key that deletes from the end of the shared edit field's text,
 * then rebuilds the field from EmojiParser's spannable output.
 */
package com.minelor.spartanwar.utils.input;

import android.text.SpannableStringBuilder;
import android.view.View;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.chat.emoji.EmojiParser;

class BackspaceClickListener implements View.OnClickListener {
  final TextInput textInput;

  BackspaceClickListener(TextInput textInput) {
    this.textInput = textInput;
  }

  @Override
  public void onClick(View view) {
    String text = TextInput.editText.getText().toString();
    if (text == null || text.length() == 0)
      return; 
    // A trailing emoji tag [e]...[/e] is removed as a whole, otherwise one character.
    boolean b = text.endsWith("[/e]");
    if (b) {
      String str = text.substring(0, text.lastIndexOf("[/e]"));
      // Cuts back to the last "[e]" before the closing tag, so "hi[e]ab[/e]" becomes "hi".
      str = str.substring(0, str.lastIndexOf("[e]"));
      text = str;
    } else {
      String str = text.substring(0, text.length() - 1);
      text = str;
    } 
    // Emptied text is set directly, without going through the parser.
    if (text.length() == 0) {
      TextInput.editText.setText("");
      return;
    } 
    // If the parser returns null the field keeps its old text, so the deletion is not applied.
    SpannableStringBuilder builder = EmojiParser.toSpannable(text, GameActivity.instance);
    if (builder != null) {
      TextInput.editText.setText("");
      TextInput.editText.append(builder);
    } 
  }
}
