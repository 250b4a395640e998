package com.Ralverex.Durak.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.Ralverex.Durak.DurakTable;
import com.Ralverex.Durak.GameView;
import com.Ralverex.Durak.Main;

/**
 * Owns the banner, the interstitial and the app list, and keeps the banner holder visible only
 * while online. Both ad objects stay null below API 14, or when creating them throws an Error.
 */
public class AdController {

	public RelativeLayout container, bannerHolder;
	public boolean enabled;
	public BannerAd banner = null;
	public InterstitialManager interstitial = null;
	public MoreGames moreGames = null;
	public boolean online;
	public Handler handler;
	public String statusText;
	public int position;
	public int offsetY;
	public float refreshTimer;
	public int bannerHeight;
	public int startIndex;
	public boolean ready;

	// the game view is wrapped in a layout with a 50dp banner on top of it,
	// the banner is hidden while the device is offline

	public AdController(Context context, int position, boolean isAmazon) {
		moreGames = new MoreGames(context, "durak", "any", 0, 1, 9, 4);
		handler = new Handler();

		enabled = true;

		this.position = position;
		offsetY = 0;
		statusText = "";

		banner = null;
		interstitial = null;
		if ((android.os.Build.VERSION.SDK_INT >= 14) && (enabled)) {
			try {
				banner = new BannerAd();
			} catch (Error err) {

			}
			try {
				interstitial = new InterstitialManager(context);
			} catch (Error err) {

			}
		}

		// Math.random() * size truncates to 0..size-1, so startIndex lies between -1 and size-2.
		// apps must be non-null here.
		startIndex = (int) (Math.random() * moreGames.apps.size()) - 1;

		resetTimer(context);
		online = isOnline(context);
		ready = false;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the presence of an active network is checked, not whether it is connected.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null) {
			return true;
		}
		return false;
	}

	public View wrapView(Context context, GameView gameView, DurakTable durakTable, Main main) {
		int bannerWidth;
		if (!enabled)
			return gameView;

		// Converts dp to pixels from the density in dpi. At 240 dpi the 50 dp banner is 75 px high
		// and the 320 dp width is 480 px. Integer division truncates.
		bannerHeight = 50 * durakTable.screenDensity / 160;
		bannerWidth = 320 * durakTable.screenDensity / 160;
		// This is the top edge of a bottom banner, for example 800 - 75 = 725.
		offsetY = durakTable.screenHeight - bannerHeight;
		if (android.os.Build.VERSION.SDK_INT >= 8) {
		} else {
		}

		// toplayout holds everything
		container = new RelativeLayout(context);

		container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		container.setBackgroundColor(Color.rgb(255, 255, 255));

		gameView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		container.addView(gameView);// fill the whole container
		// since its a relative layout, the banner holder is placed on top of
		// the game view
		bannerHolder = new RelativeLayout(context);

		bannerHolder.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth + 2, bannerHeight + 2)); // plus
																											// borders

		bannerHolder.setBackgroundColor(0x00000000);
		bannerHolder.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		container.addView(bannerHolder);
		RelativeLayout.LayoutParams lpb = (RelativeLayout.LayoutParams) bannerHolder.getLayoutParams();
		if (position == 0) {
			lpb.addRule(RelativeLayout.ALIGN_TOP);
		} else {
			lpb.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}

		lpb.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bannerHolder.setLayoutParams(lpb);

		if (online)
			bannerHolder.setVisibility(View.VISIBLE);
		else
			bannerHolder.setVisibility(View.GONE); // offline, the holder takes
													// no space

		return (container);

	}

	public void resumeBanner() {
		if (!enabled)
			return;
		if (banner != null)
			banner.resume();
	}

	public void resetTimer(Context context) {
		refreshTimer = 0;
	}

	public void showBanner(final Context context, DurakTable durakTable) {

		if (!enabled)
			return;// dont load the ad
		try {
			// Only the banner view is created on the handler thread. The interstitial setup runs
			// at once on the calling thread.
			handler.post(new Runnable() {
				@Override
				public void run() { // creates the banner view and attaches it
									// to the holder

					if (banner != null) {
						try {
							bannerHolder.addView(banner.createView(context));
						} catch (Exception err) {

						}
					}
				}
			});

			if (interstitial != null)
				interstitial.setUp(context);

		} catch (Exception err) {
		}

		// A negative timer makes the next tick re-check connectivity at once, instead of after the
		// 900 refresh interval.
		markExpired();
	}

	public void tick(Context context, DurakTable durakTable, float timeDelta) {
		if (!enabled)
			return;

		// The refresh countdown is frozen while the table's gdprStatus is 0.
		if (durakTable.gdprStatus == 0)
			return;

		refreshTimer = refreshTimer - timeDelta;
		if (refreshTimer <= 0) {
			// Adding keeps the overshoot instead of discarding it, so a timer at -2 restarts at
			// 898.
			refreshTimer = refreshTimer + (60 * 15); // check the connection
														// again later
			updateConnectivity(context);
		}
	}

	public void requestInterstitial(DurakTable game) {
		if (interstitial != null) {
			// Dealing is locked only when a show was scheduled. unlockTask, or onAdClosed, clears it again.
			if (interstitial.requestShow(game)) // can we show?
				game.isDealing = true; // note when a show is acticed, we
										// temporarilly lock dealing.
		}
	}

	public void setBannerVisible(final boolean visible) {
		try {
			// The visibility change runs on the handler's thread. bannerHolder is null until
			// wrapView has run, and the exception is swallowed then.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (visible)
							bannerHolder.setVisibility(View.VISIBLE);
						else
							bannerHolder.setVisibility(View.GONE);
					} catch (Exception err) {

					}
				}
			});
		} catch (Exception err) {

		}
	}

	public void pauseBanner() {
		if (!enabled)
			return;
		if (banner != null)
			banner.pause();
	}

	public void destroyAds(Context context) {
		if (!enabled)
			return;
		if (banner != null)
			banner.destroy();
		updateConnectivity(context);
	}

	public void markExpired() {
		refreshTimer = -1;
	}

	// from the refresh timer
	public void updateConnectivity(Context context) {
		boolean nowOnline;

		// see if net is going off
		nowOnline = isOnline(context);
		// Only a change in connectivity acts here. On reconnect the banner is reloaded only if its
		// last load failed, and the holder visibility always follows the new state.
		if (nowOnline != online) {
			if (nowOnline) {
				if (banner != null) {
					if (!banner.isAvailable())
						banner.loadAd(); // not working, reload banner
				}
				if (interstitial != null)
					interstitial.showIfOnline(context); // just came back
														// online
			}
			online = nowOnline;
			setBannerVisible(online);

		}
	}

}
