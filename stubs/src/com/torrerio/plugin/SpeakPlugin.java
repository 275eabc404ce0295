/*
 * Stand-in for the library's speech device plug-in (text to speech), which is not part of this
 * module: it logs what it would say.
 */
package com.torrerio.plugin;

import android.util.Log;

public class SpeakPlugin {
	private static SpeakPlugin instance = null;

	public static synchronized SpeakPlugin getInstance() {
		if (instance == null) {
			instance = new SpeakPlugin();
		}
		return instance;
	}

	public void laugchPlugin() {
		Log.i("SpeakPlugin", "speech device ready");
	}

	public void playSound(String text) {
		Log.i("SpeakPlugin", text);
	}
}
