/*
 * Runnable that holds a TextInput reference and does nothing when run.
 */
package com.minelor.spartanwar.utils.input;

class NoOpRunnable implements Runnable {
  final TextInput textInput;

  NoOpRunnable(TextInput textInput) {
    this.textInput = textInput;
  }

  @Override
  public void run() {}
}
