/*
 * Robolectric tests that launch the app through a Driver and follow it to the main menu. The first
 * polls the table until stopIndex is 100 and appPhase is 3, collecting every appPhase seen on the
 * way, then checks that the splash bitmap was freed and that each decoded bitmap has the expected
 * pixel size. The second runs under a Russian locale, checks languageMode 1, taps button 300 and
 * waits for a dialog with a Russian title. Each test fills the shared app field, which the @After
 * method closes.
 */
package com.Ralverex.Durak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the start, from the splash to the main menu, on a 1080x1920 display (board scale 12). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartTest {
	/**
	 * Each test assigns this first, since close() calls it after every test without a null check.
	 */
	private Driver app;

	@After
	public void close() {
		app.close();
	}

	/**
	 * The null and isRecycled check comes first, so an absent or freed image fails with the
	 * "missing" message rather than a null pointer or a size mismatch.
	 */
	private static void assertSize(String name, Bitmap bitmap, int width, int height) {
		assertTrue(name + " missing", bitmap != null && !bitmap.isRecycled());
		assertEquals(name + " width", width, bitmap.getWidth());
		assertEquals(name + " height", height, bitmap.getHeight());
	}

	@Test
	public void splashFadesThenTheArtLoadsAndTheMainMenuShows() {
		app = new Driver();
		// Collecting every phase while waiting lets the test prove that phase 1 was passed
		// through, not just read the final phase 3.
		Set<Integer> phases = new HashSet<>();
		app.until("the main menu", () -> {
			phases.add(app.table().appPhase);
			return app.table().stopIndex == 100 && app.table().appPhase == 3;
		});
		assertTrue(phases.contains(1));
		GameView v = app.view();
		assertTrue("the splash image was shown, then freed", v.frameImage != null && v.frameImage.isRecycled());
		// Two pixels a sheet unit: cards_x9 art (1.5 pixels a unit) decoded at 480 dpi against 360.
		for (int i = 0; i < 52; i++)
			assertSize("card " + i, v.cardImages[i], 228, 316);
		// The backs are the card size turned sideways: 316 by 228 against the cards' 228 by 316.
		for (int i = 0; i < 4; i++)
			assertSize("back " + i, v.backImages[i], 316, 228);
		assertSize("alphabet", v.textFontNormal, 1200, 504);
		assertSize("alphabet_white", v.textFontBold, 1200, 504);
		assertSize("numbers_yellow", v.numberFontBoldAlt, 480, 72);
		assertSize("numbers_grey", v.numberFontDim, 480, 72);
		assertSize("title", v.titleImage, 768, 396);
		assertSize("legend", v.overlayImage, 864, 168);
		assertSize("colors", v.iconImage, 624, 168);
		assertSize("button_dark", v.tickImage, 600, 120);
		assertSize("button_big", v.crownImage, 672, 132);
		assertSize("button_yes", v.crossImage, 420, 132);
		assertSize("button_no", v.hintImage, 420, 132);
		assertSize("button_select", v.glowImage, 456, 108);
		assertSize("tab", v.tabImage, 480, 136);
		assertSize("next_button", v.buttonImage, 160, 160);
		assertSize("down_button", v.buttonPressedImage, 160, 160);
		assertSize("pause_button", v.panelImage, 160, 160);
		assertSize("up_button", v.chipImage, 160, 160);
		assertSize("large table", v.tableBackground, 540, 300);
		assertEquals(0, app.table().languageMode);
	}

	@Test
	@Config(qualifiers = "ru-w360dp-h640dp-xxhdpi")
	public void russianLocaleGivesRussianUntilChosen() {
		app = new Driver();
		app.screen(100);
		// The method's qualifiers take the place of the class ones, so the ru locale alone gives
		// languageMode 1, where the default locale gives 0.
		assertEquals(1, app.table().languageMode);
		app.tapButton(300);
		app.until("the rules", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Правила игры", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
