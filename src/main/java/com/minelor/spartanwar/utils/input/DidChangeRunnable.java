/*
 * Calls the native jniDidChange, then under syncLock sets textChangeDone and wakes one waiting
 * thread, the same handshake ChangeCharacterRunnable uses.
 */
package com.minelor.spartanwar.utils.input;

class DidChangeRunnable implements Runnable {
  final TextInput textInput;

  DidChangeRunnable(TextInput textInput) {
    this.textInput = textInput;
  }

  @Override
  public void run() {
    synchronized (this.textInput.syncLock) {
      this.textInput.jniDidChange();
      this.textInput.textChangeDone = true;
      this.textInput.syncLock.notify();
    } 
  }
}
