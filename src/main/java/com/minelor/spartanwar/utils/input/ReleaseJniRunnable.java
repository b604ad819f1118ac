/*
 * Runnable that calls the static TextInput.releaseJNI when run, holding no state.
 */
package com.minelor.spartanwar.utils.input;

final class ReleaseJniRunnable implements Runnable {
  @Override
  public void run() {
    TextInput.releaseJNI();
  }
}
