package com.Ralverex.Durak.ads;

import android.content.Context;
import android.os.Handler;

import com.Ralverex.Durak.DurakTable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialManager extends AdListener {

	public InterstitialManager(Context context) {
	}

	/**
	 * The first show waits two minutes after construction. After each show the next one waits one
	 * minute.
	 */
	public long nextShowTime = System.currentTimeMillis() + 2 * 60000;

	private InterstitialAd interstitial;
	private Handler handler = new Handler();
	private AdRequest request;
	/**
	 * 0 means no request is pending or loaded, 1 means a load is in flight, and 2 means an ad is
	 * ready (set by onAdLoaded). requestShow shows only in state 2 and requests a new ad in state 0.
	 */
	public int state;
	private DurakTable game;

	private Runnable unlockTask;
	private Runnable showTask;

	public void show() {
		state = 1;

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (interstitial == null)
					return; // not created yet?
				if (request != null)
					try {
						interstitial.loadAd(request);
					} catch (Exception err) {

					} // loads the ad
			}
		});
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		state = 0;
	}

	public void setUp(Context context) {
		state = 0;
		AdRequest.Builder builder = new AdRequest.Builder();
		request = builder.build();
		interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		interstitial.setAdListener(this);

		// fire off an ad request
		if (AdController.isOnline(context))
			show();
		else
			state = 0;

		// displays the interstitial if it is ready
		showTask = new Runnable() {
			@Override
			public void run() {
				if (interstitial == null)
					return; // no interstitial created
				try {
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
				} catch (Exception err) {

				}
			}
		};

		// unlocks the dealing, which is locked while the ad is displayed
		unlockTask = new Runnable() {
			@Override
			public void run() {
				if (game == null)
					return;
				game.isDealing = false;
			}
		};
	}

	public boolean requestShow(DurakTable game) {
		boolean showed;

		showed = false;

		if (AdController.isOnline(game.context)) {
			this.game = game;
			if (state == 0) // no request pending or loaded, request an ad
				show();
			else if (state == 2)
			{
				// see if we can show it again
				long newTimeStamp = System.currentTimeMillis();
				if (newTimeStamp >= nextShowTime) {
					// set next time to show
					nextShowTime = newTimeStamp + 60 * 1000;

					// run these on the main UI task
					handler.postDelayed(showTask, 20);
					// Dealing is unlocked one second after the 20 ms show task runs.
					// requestInterstitial locks it only when this method returns true, so each
					// lock is paired with this unlock.
					handler.postDelayed(unlockTask, 1000);
					showed = true;
				}

			}
		}
		return (showed);

	}

	public void showIfOnline(Context context) {
		if (state == 0 && AdController.isOnline(context))
			show();
	}

	@Override
	public void onAdLoaded() {
		state = 2;
	}

	@Override
	public void onAdOpened() {
	}

	@Override
	public void onAdClosed()
	{
		// A new load starts and dealing is unlocked here as well, so the lock is also cleared
		// without waiting for unlockTask.
		show();
		if (game != null)
			game.isDealing = false;
	}
}
