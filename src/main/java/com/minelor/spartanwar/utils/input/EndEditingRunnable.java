/*
 * Ends native editing and reports the keyboard as hidden, then sets textChangeDone and notifies a
 * waiter on releaseLock rather than syncLock.
 */
package com.minelor.spartanwar.utils.input;

class EndEditingRunnable implements Runnable {
  final TextInput textInput;

  EndEditingRunnable(TextInput textInput) {
    this.textInput = textInput;
  }

  @Override
  public void run() {
    synchronized (this.textInput.releaseLock) {
      this.textInput.jniEndEditing();
      this.textInput.jniNotifyKeyboardHidden();
      this.textInput.textChangeDone = true;
      this.textInput.releaseLock.notify();
    } 
  }
}
