/*
 * Captures every argument of TextInput.setup and replays it on run. Then, under the TextInput's
 * own monitor, it sets ready and notifies a waiting thread. StartInputRunnable has the same fields
 * and run logic.
 */
package com.minelor.spartanwar.utils.input;

class ShowInputRunnable implements Runnable {
  final TextInput textInput;

  final String inputName;

  final String viewType;

  final String keyboardType;

  final String text;

  final int firstInt;

  final int secondInt;

  final int thirdInt;

  final int fourthInt;

  final boolean editable;

  final int fifthInt;

  final int sixthInt;

  final int textColor;

  final boolean chat;

  /**
   * The unnamed int parameters reach setup in the order they arrive here; setup alone gives them
   * meaning.
   */
  ShowInputRunnable(TextInput textInput, String inputName, String viewType, String keyboardType, String text, int firstInt, int secondInt, int thirdInt, int fourthInt, boolean editable, int fifthInt, int sixthInt, int textColor, boolean chat) {
    this.textInput = textInput;
    this.inputName = inputName;
    this.viewType = viewType;
    this.keyboardType = keyboardType;
    this.text = text;
    this.firstInt = firstInt;
    this.secondInt = secondInt;
    this.thirdInt = thirdInt;
    this.fourthInt = fourthInt;
    this.editable = editable;
    this.fifthInt = fifthInt;
    this.sixthInt = sixthInt;
    this.textColor = textColor;
    this.chat = chat;
  }

  @Override
  public void run() {
    synchronized (this.textInput) {
      // isShowing is cleared before setup runs, and the whole step holds the TextInput monitor, so
      // a thread waiting on it sees ready only after setup returns.
      TextInput.isShowing = false;
      this.textInput.setup(this.inputName, this.viewType, this.keyboardType, this.text, this.firstInt, this.secondInt, this.thirdInt, this.fourthInt, this.editable, this.fifthInt, this.sixthInt, this.textColor, this.chat);
      this.textInput.ready = true;
      this.textInput.notify();
    } 
  }
}
