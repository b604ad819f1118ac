/*
 * Runnable that appends its stored text to the shared edit field by setting the field to its
 * current content plus that text.
 */
package com.minelor.spartanwar.utils.input;

class AppendTextRunnable implements Runnable {
  final TextInput textInput;

  final String text;

  AppendTextRunnable(TextInput textInput, String text) {
    this.textInput = textInput;
    this.text = text;
  }

  @Override
  public void run() {
    TextInput.editText.setText(TextInput.editText.getText().toString() + this.text);
  }
}
