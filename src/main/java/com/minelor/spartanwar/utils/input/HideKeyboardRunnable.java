/*
 * Under releaseLock, releases the TextInput's state and hides the soft keyboard for the edit
 * field's window, then sets postDone and notifies a waiter.
 */
package com.minelor.spartanwar.utils.input;

class HideKeyboardRunnable implements Runnable {
  final TextInput textInput;

  HideKeyboardRunnable(TextInput textInput) {
    this.textInput = textInput;
  }

  @Override
  public void run() {
    synchronized (this.textInput.releaseLock) {
      this.textInput.releaseSelf();
      TextInput.inputMethodManager.hideSoftInputFromWindow(TextInput.editText.getWindowToken(), 0);
      this.textInput.postDone = true;
      this.textInput.releaseLock.notify();
    } 
  }
}
