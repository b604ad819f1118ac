/*
 * Sets the shared edit field's layout width and height and marks the TextInput as resized.
 */
package com.minelor.spartanwar.utils.input;

import android.widget.RelativeLayout;

class ResizeInputRunnable implements Runnable {
  final TextInput textInput;

  final int width;

  final int height;

  ResizeInputRunnable(TextInput textInput, int width, int height) {
    this.textInput = textInput;
    this.width = width;
    this.height = height;
  }

  @Override
  public void run() {
    // The resized flag is set before the layout change; unlike the move and focus runnables, no
    // lock or notification is used.
    this.textInput.resized = true;
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)TextInput.editText.getLayoutParams();
    params.width = this.width;
    params.height = this.height;
    TextInput.editText.setLayoutParams(params);
  }
}
