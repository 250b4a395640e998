// Stand-in for the ad network's listener (no ad network here): only the callbacks the game calls.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdFailedToLoad(int errorCode) {
	}

	/** The ad has loaded. */
	public void f() {
	}

	public void g() {
	}

	/** The ad was closed. */
	public void h() {
	}

	public void i() {
	}
}
