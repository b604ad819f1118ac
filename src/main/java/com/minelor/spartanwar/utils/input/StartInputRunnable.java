package com.minelor.spartanwar.utils.input;

/**
 * Applies the captured input settings through setup and wakes a thread waiting on the TextInput
 * monitor. All fields are passed through unchanged.
 */
class StartInputRunnable implements Runnable {
  final TextInput textInput;

  final String firstString;

  final String secondString;

  final String thirdString;

  final String fourthString;

  final int firstInt;

  final int secondInt;

  final int thirdInt;

  final int fourthInt;

  final boolean firstFlag;

  final int fifthInt;

  final int sixthInt;

  final int seventhInt;

  final boolean secondFlag;

  StartInputRunnable(TextInput textInput, String firstString, String secondString, String thirdString, String fourthString, int firstInt, int secondInt, int thirdInt, int fourthInt, boolean firstFlag, int fifthInt, int sixthInt, int seventhInt, boolean secondFlag) {
    this.textInput = textInput;
    this.firstString = firstString;
    this.secondString = secondString;
    this.thirdString = thirdString;
    this.fourthString = fourthString;
    this.firstInt = firstInt;
    this.secondInt = secondInt;
    this.thirdInt = thirdInt;
    this.fourthInt = fourthInt;
    this.firstFlag = firstFlag;
    this.fifthInt = fifthInt;
    this.sixthInt = sixthInt;
    this.seventhInt = seventhInt;
    this.secondFlag = secondFlag;
  }

  @Override
  public void run() {
    // ready is set before notify while holding the monitor, so a waiter checking ready under the
    // same lock cannot miss the signal.
    synchronized (this.textInput) {
      TextInput.isShowing = false;
      this.textInput.setup(this.firstString, this.secondString, this.thirdString, this.fourthString, this.firstInt, this.secondInt, this.thirdInt, this.fourthInt, this.firstFlag, this.fifthInt, this.sixthInt, this.seventhInt, this.secondFlag);
      this.textInput.ready = true;
      this.textInput.notify();
    } 
  }
}
