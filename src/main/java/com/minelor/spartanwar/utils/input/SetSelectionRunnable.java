/*
 * Moves the shared edit field's cursor to the stored position; setSelection throws for positions
 * outside the current text.
 */
package com.minelor.spartanwar.utils.input;

class SetSelectionRunnable implements Runnable {
  final TextInput textInput;

  final int position;

  SetSelectionRunnable(TextInput textInput, int position) {
    this.textInput = textInput;
    this.position = position;
  }

  @Override
  public void run() {
    TextInput.editText.setSelection(this.position);
  }
}
