// Stand-in for the ad network's interstitial (no ad network here): a load answers "loaded" with
// an empty ad on the main thread; showing it shows nothing and reports it closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	/**
	 * The id is ignored here, whereas the library throws on loadAd when no unit id is set.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * The load always succeeds, but loaded becomes true only when the main looper runs the post,
	 * so isLoaded is still false right after loadAd returns.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Nothing to show, so the ad is closed at once. */
	public void show() {
		// Unlike the library, which calls onAdOpened and then onAdClosed once the user dismisses
		// the ad, this calls onAdClosed at once, inside show(), with no onAdOpened.
		loaded = false;
		if (listener != null)
			listener.onAdClosed();
	}
}
