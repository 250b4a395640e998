package com.Ralverex.Durak.ads;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * state is 0 until a result arrives, 1 after a failed load and 2 once onAdLoaded runs. Only state 1 makes
 * isAvailable false, so a banner that is still loading counts as available.
 */
public class BannerAd extends AdListener {
	private AdView view;
	private AdRequest request;
	private Handler handler;
	private int state;

	public BannerAd() {
		handler = new Handler();
		state = 0;
	}

	public View createView(Context context) {
		view = new AdView(context);
		view.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		view.setAdSize(AdSize.BANNER);
		view.setAdListener(this);

		// keep the request so the banner can be reloaded later
		AdRequest.Builder builder = new AdRequest.Builder();
		request = builder.build();

		view.loadAd(request);
		return view;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		state = 1;
	}

	public boolean isAvailable() {
		if (state == 1)
			return false;
		return true;
	}

	public void loadAd() {
		if (view != null) {
			try {
				// The reload reuses the request kept by createView and runs on this object's
				// handler. Before createView, view is null and nothing is posted.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (request != null) {
							view.loadAd(request); // Actually requests the ad
						}
					}
				});
			} catch (Exception err) {
			}
		}
	}

	public void pause() {
		if (view != null)
			view.pause();
	}

	public void resume() {
		if (view != null)
			view.resume();
	}

	public void destroy() {
		if (view != null)
			view.destroy();
	}

	@Override
	public void onAdLoaded() {
		state = 2;
	}

	@Override
	public void onAdOpened() {
	}

	@Override
	public void onAdClosed() {
	}

	@Override
	public void onAdLeftApplication() {
	}
}
