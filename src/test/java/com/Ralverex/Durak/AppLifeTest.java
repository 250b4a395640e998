/*
 * Checks through Driver how Main behaves around its ad controller and the Android lifecycle. The
 * banner must follow connectivity, an interstitial must hold the next deal until it closes, and
 * card art must be freed and reloaded across pause and resume. A quick pause and resume must leave
 * a single game loop, and rotation must give a landscape menu layout. Each test starts on screen
 * 100 and reads private state by reflection, so a renamed field fails as an AssertionError in
 * Driver.field.
 */
package com.Ralverex.Durak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;

import com.Ralverex.Durak.ads.AdController;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 12 and 13: the ads through the stand-ins, and the activity's lifecycle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLifeTest {
	private Driver app;

	@Before
	public void start() {
		app = new Driver();
		app.screen(100);
	}

	@After
	public void close() {
		app.close();
	}

	private AdController ads() {
		return Driver.field(app.main, "adController");
	}

	@Test
	public void bannerShowsOnlyWhileOnlineAndFollowsConnectivity() {
		AdController ads = ads();
		app.until("the banner", () -> ads.bannerHolder.getChildCount() == 1);
		assertEquals(View.VISIBLE, ads.bannerHolder.getVisibility());
		ConnectivityManager cm = (ConnectivityManager) app.main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so the same object can be put back; setting it to null leaves
		// the ConnectivityManager with no active network.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ads.refreshTimer = 0;
		app.until("the banner to hide", () -> ads.bannerHolder.getVisibility() == View.GONE);
		assertFalse(ads.online);
		shadowOf(cm).setActiveNetworkInfo(network);
		ads.refreshTimer = 0;
		app.until("the banner to show", () -> ads.bannerHolder.getVisibility() == View.VISIBLE);
	}

	@Test
	public void interstitialAfterAGameHoldsTheDealUntilItCloses() throws Exception {
		AdController ads = ads();
		app.until("the interstitial to load", () -> ads.interstitial.state == 2);
		ads.interstitial.nextShowTime = 0;
		app.newGame();
		// The player attacks with the seven of spades, the computer holds only the six of clubs
		// and the pile is empty. Playing slot 0 therefore ends the game on screen 2, as in
		// GameTest.
		app.deal(GameTest.H, true, new int[] { GameTest.S + GameTest.SEVEN }, new int[] { GameTest.C + GameTest.SIX }, new int[0]);
		app.play(0);
		app.screen(2);
		TouchRegions regions = app.table().regions;
		int i = Driver.indexOf(regions, 404);
		float x = app.px(regions.centerX[i]), y = app.px(regions.centerY[i]);
		app.touch(MotionEvent.ACTION_DOWN, x, y);
		// The UP goes straight to Main instead of through app.touch, whose wait would idle the
		// main looper and let the ad close before the checks below.
		app.main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		DurakTable t = app.table();
		// Frames are drawn but the main looper is not run, so the ad cannot close yet.
		for (int wait = 0; wait < 2000 && !t.isDealing; wait++) {
			if (!app.view().ready)
				app.draw();
			Thread.sleep(1);
		}
		assertTrue(t.isDealing);
		Thread.sleep(200);
		assertTrue("dealing waits while the ad shows", t.isDealing && t.stopIndex == -1);
		// until() steps the host, and each step idles the main looper, so only from here can the
		// ad close and dealing finish.
		app.until("the ad to close", () -> !t.isDealing);
		app.screen(1);
	}

	@Test
	public void pauseFreesTheArtAndResumeReloadsItOnTheSameScreen() {
		// Tap 302 opens screen 103 from the menu, as MenuTest also checks; the same screen must
		// come back after resume.
		app.tapButton(302);
		app.screen(103);
		GameView view = app.view();
		app.controller.pause();
		app.until("the art to be freed", () -> view.cardImages[0].isRecycled());
		app.controller.resume();
		app.until("the art to reload", () -> !view.cardImages[0].isRecycled());
		app.screen(103);
	}

	@Test
	public void pauseAndResumeWhileAFrameIsPendingLeaveOneLoop() throws Exception {
		GameView view = app.view();
		// A held touch asks for frames; none is drawn, so the loop cannot see the pause.
		app.main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int wait = 0; wait < 2000 && view.ready; wait++)
			Thread.sleep(1);
		assertFalse(view.ready);
		app.controller.pause();
		app.controller.resume();
		// Gives any loop restarted by resume time to start ticking before the ticker is swapped.
		app.run(100);
		Set<TimerTask> loops = ConcurrentHashMap.newKeySet();
		Field renderer = Main.class.getDeclaredField("ticker");
		renderer.setAccessible(true);
		// Every tick that reaches the replacement ticker records its TimerTask, so two loops alive
		// at once would show as two entries after 300 ms.
		renderer.set(app.main, new GameTicker() {
			@Override
			public void update(Main main, TimerTask task, Context context, DurakTable state, Effects touch, ResourceManager resources) {
				loops.add(task);
				super.update(main, task, context, state, touch, resources);
			}
		});
		app.run(300);
		assertEquals(1, loops.size());
	}

	@Test
	public void rotationLaysTheMenuOutForLandscape() {
		app.rotate();
		DurakTable t = app.table();
		app.until("the landscape layout", () -> t.widthUnits > t.heightUnits);
		app.run(100);
		int i = Driver.indexOf(t.regions, 300);
		// The region tagged 300 must sit 1600 units left of the middle, for example at 1600 on a
		// board 6400 units wide.
		assertEquals(t.widthUnits / 2 - 1600, t.regions.centerX[i]);
		app.tapButton(301);
		app.screen(102);
	}
}
