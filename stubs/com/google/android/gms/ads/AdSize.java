// Stand-in for the ad network's banner size (no ad network here).
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * BANNER carries no width or height here, unlike the library's 320 by 50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
