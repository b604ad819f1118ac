/*
 * Replaces the shared edit field's whole text with the stored string, with no emoji parsing or
 * locking.
 */
package com.minelor.spartanwar.utils.input;

class SetTextRunnable implements Runnable {
  final TextInput textInput;

  final String text;

  SetTextRunnable(TextInput textInput, String text) {
    this.textInput = textInput;
    this.text = text;
  }

  @Override
  public void run() {
    TextInput.editText.setText(this.text);
  }
}
