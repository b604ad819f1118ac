/*
 * Toggles the emoji panel against the soft keyboard. Opening loads the emoji list, picks a tab,
 * fills that tab's scroll container only the first time, and hides the keyboard. Closing hides the
 * panel and brings the keyboard back. The RadioGroup's listener is set to the TextInput on each
 * open, so tab switches are handled there.
 */
package com.minelor.spartanwar.utils.input;

import android.view.View;
import android.widget.RadioGroup;

import com.minelor.kings_empire.tango.R;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.chat.emoji.EmojiResources;

class EmojiToggleClickListener implements View.OnClickListener {
  final TextInput textInput;

  EmojiToggleClickListener(TextInput textInput) {
    this.textInput = textInput;
  }

  @Override
  public void onClick(View view) {
    // Any other state opens the panel, and a visible panel closes.
    if (TextInput.emojiLayout.getVisibility() != View.VISIBLE) {
      // Refreshes emojiList before its size decides which tab opens.
      this.textInput.loadEmojiList();
      // An empty emojiList falls back to the emoji_bt02 tab with EmojiResources.tab2Emojis.
      if (TextInput.emojiList.size() > 0) {
        TextInput.emojiTabHost.setCurrentTabByTag("emoji_bt01");
        ((RadioGroup)GameActivity.instance.findViewById(R.id.emojiRgp)).check(R.id.emoji_bt01);
        ((RadioGroup)GameActivity.instance.findViewById(R.id.emojiRgp)).setOnCheckedChangeListener(this.textInput);
        // Pages are built only while the container is empty; on later opens only the page dots are
        // updated for the item count.
        if (TextInput.emojiScroll1.getChildCount() <= 0) {
          this.textInput.fillEmojiPages(TextInput.emojiList, TextInput.emojiScroll1);
        } else {
          this.textInput.updateDots(TextInput.emojiList.size());
        } 
      } else {
        TextInput.emojiTabHost.setCurrentTabByTag("emoji_bt02");
        ((RadioGroup)GameActivity.instance.findViewById(R.id.emojiRgp)).check(R.id.emoji_bt02);
        ((RadioGroup)GameActivity.instance.findViewById(R.id.emojiRgp)).setOnCheckedChangeListener(this.textInput);
        if (TextInput.emojiScroll2.getChildCount() <= 0) {
          this.textInput.fillEmojiPages(EmojiResources.tab2Emojis, TextInput.emojiScroll2);
        } else {
          this.textInput.updateDots((EmojiResources.tab2Emojis).length);
        } 
      } 
      // Panel and keyboard are kept mutually exclusive: showing the panel clears the field's focus
      // and hides the keyboard.
      TextInput.emojiLayout.setVisibility(View.VISIBLE);
      TextInput.editText.clearFocus();
      TextInput.inputMethodManager.hideSoftInputFromWindow(TextInput.editText.getWindowToken(), 0);
    } else {
      // INVISIBLE rather than GONE keeps the panel's layout space reserved.
      TextInput.emojiLayout.setVisibility(View.INVISIBLE);
      TextInput.editText.requestFocus();
      TextInput.inputMethodManager.showSoftInput(TextInput.editText, 0);
    } 
  }
}
