package com.minelor.spartanwar.utils.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view: its renderer hands every frame to the native engine, and its GL thread is
 * the game thread that runOnGLThread and queueEvent post to.
 */
public class GL2JNIView extends GLSurfaceView {
	public GL2JNIView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(new Renderer());
	}

	public void runOnGLThread(Runnable runnable) {
		queueEvent(runnable);
	}

	public void pauseRendering() {
		onPause();
	}

	public void resumeRendering() {
		onResume();
	}

	private static class Renderer implements GLSurfaceView.Renderer {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			GL2JNILib.init(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			GL2JNILib.step();
		}
	}
}
