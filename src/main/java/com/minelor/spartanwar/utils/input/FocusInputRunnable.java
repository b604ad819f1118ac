/*
 * Shows and focuses the shared edit field with the editable flag applied, then under showLock sets
 * postDone and notifies one waiting thread.
 */
package com.minelor.spartanwar.utils.input;

import android.view.View;

class FocusInputRunnable implements Runnable {
  final TextInput textInput;

  FocusInputRunnable(TextInput textInput) {
    this.textInput = textInput;
  }

  @Override
  public void run() {
    synchronized (this.textInput.showLock) {
      TextInput.editText.setEnabled(this.textInput.editable);
      TextInput.editText.requestFocus();
      TextInput.editText.setVisibility(View.VISIBLE);
      // The emoji button appears only for chat inputs, and only when the button exists.
      if (TextInput.emojiButton != null && TextInput.isChat)
        TextInput.emojiButton.setVisibility(View.VISIBLE); 
      // Puts the cursor after the last character.
      TextInput.editText.setSelection(TextInput.editText.getText().toString().length());
      this.textInput.postDone = true;
      this.textInput.showLock.notify();
    } 
  }
}
