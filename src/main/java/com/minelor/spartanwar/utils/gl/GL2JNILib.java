package com.minelor.spartanwar.utils.gl;

import android.view.ViewGroup;

import com.minelor.spartanwar.GameActivity;

/**
 * Entry points of the native engine's renderer. createView puts the game's GL view into the game
 * layout and publishes it as GameActivity.instance.glView.
 */
public class GL2JNILib {
	public static void createView() {
		GameActivity activity = GameActivity.instance;
		GL2JNIView view = new GL2JNIView(activity);
		activity.getGameLayout().addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activity.glView = view;
	}

	/** Called on the GL thread when the surface gets its size. */
	public static native void init(int width, int height);

	/** Called on the GL thread for every frame. */
	public static native void step();

	public static native void accelerometerEvent(float x, float y, float z);
}
