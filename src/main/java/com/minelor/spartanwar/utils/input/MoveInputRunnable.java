/*
 * Moves the shared edit field to the given left and top margins, then under posLock sets postDone
 * and notifies a waiting thread.
 */
package com.minelor.spartanwar.utils.input;

import android.widget.RelativeLayout;

class MoveInputRunnable implements Runnable {
  final TextInput textInput;

  final int left;

  final int top;

  MoveInputRunnable(TextInput textInput, int left, int top) {
    this.textInput = textInput;
    this.left = left;
    this.top = top;
  }

  @Override
  public void run() {
    synchronized (this.textInput.posLock) {
      // The cast assumes the field's parent is a RelativeLayout; setLayoutParams reapplies the
      // changed margins.
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)TextInput.editText.getLayoutParams();
      params.leftMargin = this.left;
      params.topMargin = this.top;
      TextInput.editText.setLayoutParams(params);
      this.textInput.postDone = true;
      this.textInput.posLock.notify();
    } 
  }
}
