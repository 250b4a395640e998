/*
 * Drives the menu screens from a fresh Main and checks where each tap or Back leads, what reaches
 * the "options" shared preferences and which intents start. start() waits for screen 100 before a
 * test acts. nextIntent() polls until an intent is recorded and then removes it, so each check
 * sees the next one. Some tests write preferences or a file before start(), and the new activity
 * picks them up when it is created.
 */
package com.Ralverex.Durak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 2, 3 and 8 to 11: the menu screens, driven by taps and Back through Main. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MenuTest {
	private Driver app;

	@After
	public void close() {
		app.close();
	}

	private Driver start() {
		app = new Driver();
		app.screen(100);
		return app;
	}

	private SharedPreferences options() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("options", Context.MODE_PRIVATE);
	}

	private Intent nextIntent() {
		app.until("an intent", () -> shadowOf(app.main).peekNextStartedActivity() != null);
		return shadowOf(app.main).getNextStartedActivity();
	}

	@Test
	public void mainMenuOpensRulesSettingsScoresAndRateThenShare() {
		start();
		app.tapButton(300);
		app.until("the rules", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Game Rules", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		app.tapButton(301);
		app.screen(102);
		app.key(KeyEvent.KEYCODE_BACK);
		app.screen(100);
		app.tapButton(302);
		app.screen(103);
		app.key(KeyEvent.KEYCODE_BACK);
		app.screen(100);
		app.tapButton(304);
		// Tap 304 starts an intent carrying the package's listing address and sets isRated; tap
		// 305 opens a share chooser.
		assertEquals("market://details?id=com.Ralverex.Durak", nextIntent().getDataString());
		assertTrue(options().getBoolean("isRated", false));
		app.tapButton(305);
		assertEquals(Intent.ACTION_CHOOSER, nextIntent().getAction());
	}

	@Test
	public void exitFinishesTheActivity() {
		start();
		app.tapButton(306);
		app.until("the activity to finish", app.main::isFinishing);
	}

	@Test
	public void setupChoicesAreMarkedSavedAndDealt() {
		start();
		app.tapButton(200);
		app.screen(101);
		app.tapButton(602);
		app.tapButton(612);
		app.tapButton(605);
		// Tap 500 leaves setup for the menu without dealing, yet the three choices are already
		// saved.
		app.tapButton(500);
		app.screen(100);
		assertTrue(options().getBoolean("52cards", false));
		assertEquals(2, options().getInt("gameType", 0));
		assertEquals(2, options().getInt("difficulty", 0));
		// A second activity must read the saved choices back into DurakTable. With the 52-card
		// deck a deal leaves 52 - 12 cards in the pile, six having gone to each hand.
		app.close();
		start();
		DurakTable t = app.table();
		assertTrue(t.deck52);
		assertEquals(2, t.gameMode);
		assertEquals(2, t.aiLevel);
		app.tapButton(200);
		app.screen(101);
		app.tapButton(400);
		app.screen(1);
		assertEquals(52 - 12, t.drawPileSize);
	}

	@Test
	public void settingsChangeLanguageTableBackAndSpeedAndOkSavesThem() {
		start();
		app.tapButton(301);
		app.screen(102);
		GameView view = app.view();
		// The table background's centre pixel is sampled before and after the taps: green before,
		// red after.
		int green = view.tableBackground.getPixel(view.tableBackground.getWidth() / 2, view.tableBackground.getHeight() / 2);
		for (int id : new int[] { 607, 712, 702, 608 })
			app.tapButton(id);
		DurakTable t = app.table();
		assertEquals(1, t.languageMode);
		assertEquals(2, t.backColor);
		assertEquals(12, t.animationQueue.computeDuration(t, true));
		int red = view.tableBackground.getPixel(view.tableBackground.getWidth() / 2, view.tableBackground.getHeight() / 2);
		assertTrue(Color.green(green) > Color.red(green) && Color.red(red) > Color.green(red));
		app.tapButton(401);
		app.screen(100);
		assertEquals(1, options().getInt("language", 0));
		assertEquals(2, options().getInt("skyColor", 0));
		assertEquals(2, options().getInt("backColor", 0));
		assertFalse(options().getBoolean("isFast", true));
	}

	@Test
	public void scoresShowBothTypesAndCleanAsksBeforeZeroing() {
		// "_0" and "_20" are written before start, so Main loads them as scores.
		options().edit().putInt("_0", 5).putInt("_20", 3).commit();
		start();
		app.tapButton(302);
		app.screen(103);
		DurakTable t = app.table();
		assertEquals(1, t.scoreGameType);
		app.tapButton(802);
		assertEquals(2, t.scoreGameType);
		app.tapButton(501);
		app.screen(104);
		app.tapButton(502);
		// Tap 502 on the confirmation screen 104 backs out and keeps the 5. Tap 402 clears the
		// scores, also zeroing the stored "_20".
		app.screen(103);
		assertEquals(5, t.scoreTable[0]);
		app.tapButton(501);
		app.screen(104);
		app.tapButton(402);
		app.screen(103);
		assertEquals(0, t.scoreTable[0]);
		assertEquals(0, options().getInt("_20", -1));
		app.tapButton(401);
		app.screen(100);
	}

	@Test
	public void anOldScoreFileIsImportedOnceAndWhatsNewShows() throws Exception {
		byte[] old = new byte[36];
		old[0] = 10;
		old[18] = -5;
		for (int i = 1; i < 18; i++)
			old[i] = old[i + 18] = -128;
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("score", 0)) {
			out.write(old);
		}
		start();
		app.until("What's New", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("What's New", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(261, app.table().scoreTable[0]);
		assertEquals(0, app.table().scoreTable[1]);
		// The import deletes the file, so a later start finds nothing to read again.
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "score").exists());
	}

	@Test
	public void moreGamesOpensLinksPagesOnAndBackOpensTheExitScreen() {
		start();
		app.tapButton(303);
		app.screen(105);
		// index and index4 are set so the page is known before tap 90 opens the first app's
		// appUrl.
		ads().moreGames.index = 0;
		ads().moreGames.index4 = 3;
		app.tapButton(90);
		assertEquals(ads().moreGames.apps.get(0).appUrl, nextIntent().getDataString());
		app.tapButton(403);
		// Tap 403 pages on to index 4 and has icon1 loaded.
		assertEquals(4, ads().moreGames.index);
		assertTrue(ads().moreGames.icon1 != null && !ads().moreGames.icon1.isRecycled());
		app.tapButton(500);
		app.screen(100);
		app.key(KeyEvent.KEYCODE_BACK);
		// Back on the menu opens screen 106, where tap 503 finishes the activity.
		app.screen(106);
		app.tapButton(503);
		app.until("the activity to finish", app.main::isFinishing);
	}

	@Test
	public void offlineTheLinkShowsTheNoticeWhoseOkReturns() {
		start();
		ConnectivityManager cm = (ConnectivityManager) app.main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, both tap 304 on the menu and tap 91 on screen 105 lead to screen
		// 200, whose tap 401 returns to the screen it came from, and no intent starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.tapButton(304);
		app.screen(200);
		app.tapButton(401);
		app.screen(100);
		app.tapButton(303);
		app.screen(105);
		app.tapButton(91);
		app.screen(200);
		app.tapButton(401);
		app.screen(105);
		assertTrue(shadowOf(app.main).peekNextStartedActivity() == null);
	}

	private com.Ralverex.Durak.ads.AdController ads() {
		return Driver.field(app.main, "adController");
	}
}
