/*
 * Stand-in for the library's 3D scene renderer control, which is not part of this module: it
 * holds one Scene and runs posted work on the main thread, where a real control renders.
 */
package com.torrerio.realspace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SceneControl {
	private Scene scene = new Scene();
	private Handler renderHandler = new Handler(Looper.getMainLooper());

	public SceneControl(Context context) {
	}

	public Scene getScene() {
		return scene;
	}

	public void postRunnable(Runnable runnable) {
		renderHandler.post(runnable);
	}
}
