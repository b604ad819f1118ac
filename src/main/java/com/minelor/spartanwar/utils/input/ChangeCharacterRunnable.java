/*
 * Passes a character change (text, start, count) to the native jniChangeCharacter and stores its
 * boolean result in canTextChange.
 */
package com.minelor.spartanwar.utils.input;

class ChangeCharacterRunnable implements Runnable {
  final TextInput textInput;

  final String text;

  final int start;

  final int count;

  ChangeCharacterRunnable(TextInput textInput, String text, int start, int count) {
    this.textInput = textInput;
    this.text = text;
    this.start = start;
    this.count = count;
  }

  @Override
  public void run() {
    synchronized (this.textInput.syncLock) {
      this.textInput.canTextChange = this.textInput.jniChangeCharacter(this.text, this.start, this.count);
      // Flag and notify happen under syncLock so a waiter checking textChangeDone cannot miss the
      // signal.
      this.textInput.textChangeDone = true;
      this.textInput.syncLock.notify();
    } 
  }
}
