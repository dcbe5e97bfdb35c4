package com.pandora;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Pandora ad SDK, which no registry serves: it shows no ads. Each display call
 * writes one log line naming what the service would show.
 */
public class Pandora {

	private static Pandora instance;

	public static Pandora create(Activity activity, String identity) {
		instance = new Pandora();
		return instance;
	}

	public static Pandora get() {
		return instance;
	}

	public Pandora active_end_splash() {
		return this;
	}

	public Pandora active_middle_splash() {
		return this;
	}

	public Pandora active_app_list() {
		return this;
	}

	public Pandora active_banner() {
		return this;
	}

	public void displayMiddleSplash() {
		Log.i("Pandora", "would show the middle splash");
	}

	public void displayAppList() {
		Log.i("Pandora", "would show the app list");
	}

	public void displayEndSplash() {
		Log.i("Pandora", "would show the end splash");
	}
}
