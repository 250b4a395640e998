// Stand-in for the ad network's banner view (no ad network here): an empty view whose load
// answers "loaded" through the listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * The unit id, and the size at 143, are ignored here, whereas the library's AdView throws on
	 * loadAd unless both are set.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * The load never contacts a network and never fails: it only posts onAdLoaded to the main
	 * looper, so the callback runs after loadAd returns, once that looper runs.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public void destroy() {
	}

	public void resume() {
	}

	public void pause() {
	}
}
