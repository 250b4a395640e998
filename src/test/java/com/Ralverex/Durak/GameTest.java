/*
 * Plays whole turns through Driver's taps and drags on a chosen deal, then checks DurakTable. The
 * tests cover a beaten attack and the draw, an illegal drop, an open throw-in slot, reordering the
 * fan, transfers both ways and by choice, the end of a game, and giving up. One test checks that a
 * card drawn narrowed stays centred. Cards are a suit offset plus a rank, so S + SEVEN is 39 + 5 =
 * 44.
 */
package com.Ralverex.Durak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 4 to 7: a game played through Main's touches, from a chosen deal. Trump is hearts (0). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GameTest {
	static final int H = 0, D = 13, C = 26, S = 39;
	static final int SIX = 4, SEVEN = 5, EIGHT = 6, NINE = 7, TEN = 8, JACK = 9, QUEEN = 10, KING = 11, ACE = 12;
	static final int[] PILE = { H + ACE, D + SIX, D + SEVEN, D + EIGHT, C + SIX, C + SEVEN, C + EIGHT, S + SIX };
	private Driver app;

	@Before
	public void start() {
		app = new Driver();
	}

	@After
	public void close() {
		app.close();
	}

	@Test
	public void attackIsBeatenThenDoneDiscardsAndBothDrawUpToSix() {
		app.newGame();
		app.deal(H, true, new int[] { S + SEVEN, C + NINE, D + TEN, S + NINE, C + KING, D + ACE },
				new int[] { S + EIGHT, C + TEN, D + JACK, C + JACK, D + QUEEN, S + QUEEN }, PILE);
		app.play(0);
		app.settle();
		DurakTable t = app.table();
		// The computer beats the seven of spades with its eight of spades, leaving the attack and
		// its answer in stack slots 0 and 1.
		assertEquals(2, t.stackSize);
		assertEquals(S + SEVEN, t.stackCards[0]);
		assertEquals(S + EIGHT, t.stackCards[1]);
		app.tapButton(100);
		app.until("the computer's attack", () -> t.stackSize > 0 && !t.playerAttacks);
		// After tap 100 the pair is discarded. The player draws back to six, and the computer
		// draws to six before leading its attack, which leaves it with five.
		assertEquals(2, t.discardCount);
		assertEquals(6, t.countTableCards());
		assertEquals(5, t.countHandCards());
	}

	@Test
	public void aCardNarrowedByTheFlipStaysCentredOnItsPath() {
		app.screen(100);
		GameView view = app.view();
		// The card is 114 by 158 at the scale of board units divided by 10, that is 1140 by 1580
		// units. The middle of the painted pixels on the row at y 4000 units must fall within 2
		// pixels of x 3000 units.
		Bitmap card = Bitmap.createBitmap(view.scale * 114 / 6, view.scale * 158 / 6, Bitmap.Config.ARGB_8888);
		card.eraseColor(Color.RED);
		Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.drawBitmapTransformed(new Canvas(frame), card, 0, 0.5f, 1, 57, 79, 3000, 4000, null, 4);
		int left = -1, right = -1, y = view.scale * 4000 / 60;
		for (int x = 0; x < frame.getWidth(); x++)
			if (frame.getPixel(x, y) != 0) {
				if (left < 0)
					left = x;
				right = x;
			}
		assertEquals(view.scale * 3000 / 60, (left + right + 1) / 2, 2);
	}

	@Test
	public void illegalDropReturnsToTheFanAndTakeCollectsTheAttack() {
		app.newGame();
		app.deal(H, false, new int[] { S + SIX, C + SEVEN, D + EIGHT, D + SIX, S + SEVEN, D + TEN },
				new int[] { C + NINE, D + KING, S + ACE, D + ACE, C + ACE, S + KING }, PILE);
		app.settle();
		DurakTable t = app.table();
		assertEquals(C + NINE, t.stackCards[0]);
		app.play(0);
		app.settle();
		// The six of spades neither follows the nine of clubs higher nor trumps it, so it goes
		// back: the stack keeps one card and the hand keeps six.
		assertEquals(1, t.stackSize);
		assertEquals(6, t.countTableCards());
		app.tapButton(101);
		app.until("the next attack", () -> t.stackSize > 0 && t.lastAction == 0);
		// Tap 101 takes the attack, so the hand grows from six to seven.
		assertEquals(7, t.countTableCards());
	}

	@Test
	public void aSecondCardOfTheRankKeepsTheSlotOpenUntilCloseIsTapped() {
		app.newGame();
		app.deal(H, true, new int[] { S + SEVEN, C + SEVEN, D + TEN, S + NINE, C + KING, D + ACE },
				new int[] { S + EIGHT, C + TEN, D + JACK, C + JACK, D + QUEEN, S + QUEEN }, PILE);
		app.play(0);
		app.settle();
		DurakTable t = app.table();
		assertEquals(2, t.stackSize);
		// With the seven of clubs still in hand, the answer slot stays -1 after the computer's
		// turn; tap 103 lets it beat with the eight of spades.
		assertEquals(-1, t.stackCards[1]);
		app.tapButton(103);
		app.settle();
		assertEquals(S + EIGHT, t.stackCards[1]);
	}

	@Test
	public void draggingACardAlongTheFanReordersIt() {
		app.newGame();
		app.deal(H, true, new int[] { S + SEVEN, C + NINE, D + TEN, S + NINE, C + KING, D + ACE },
				new int[] { S + EIGHT, C + TEN, D + JACK, C + JACK, D + QUEEN, S + QUEEN }, PILE);
		DurakTable t = app.table();
		float[] first = app.fanPoint(0), last = app.fanPoint(5);
		app.drag(first[0], first[1], last[0], last[1]);
		app.settle();
		// Dropping slot 0 on slot 5's point moves the seven of spades to the end and shifts the
		// rest down one, so the nine of clubs leads and nothing is played.
		assertEquals(S + SEVEN, t.tableCards[5]);
		assertEquals(C + NINE, t.tableCards[0]);
		assertEquals(0, t.stackSize);
	}

	@Test
	public void transferPassesTheAttackBackWithACardOfTheSameRank() {
		app.newGame(612);
		app.deal(H, false, new int[] { D + NINE, C + SEVEN, D + EIGHT, D + SIX, S + SEVEN, D + TEN },
				new int[] { C + NINE, D + KING, S + ACE, D + ACE, C + ACE, S + KING }, PILE);
		app.settle();
		DurakTable t = app.table();
		app.play(0);
		assertTrue(t.playerAttacks);
		// The nine of diamonds joins the computer's nine of clubs at index 2, past the empty
		// answer slot 1, and the attack turns round to the player.
		assertEquals(D + NINE, t.stackCards[2]);
	}

	@Test
	public void aTrumpThatCouldBeatOrTransferAsksWhichAndTransfers() {
		app.newGame(612);
		app.deal(H, false, new int[] { H + NINE, C + SEVEN, D + EIGHT, D + SIX, S + SEVEN, D + TEN },
				new int[] { C + NINE, D + KING, S + ACE, D + ACE, C + ACE, S + KING }, PILE);
		app.settle();
		app.play(0);
		// The nine of hearts could trump the nine of clubs or transfer it, so screen 3 asks which;
		// tap 406 picks the transfer.
		app.screen(3);
		app.tapButton(406);
		DurakTable t = app.table();
		app.until("the transfer", () -> t.stopIndex == 1 && t.stackSize == 3);
		assertEquals(H + NINE, t.stackCards[2]);
	}

	@Test
	public void theComputerTransfersWithACardOfTheSameRank() {
		app.newGame(612);
		app.deal(H, true, new int[] { S + NINE, C + SEVEN, D + EIGHT, D + SIX, S + SEVEN, D + TEN },
				new int[] { D + NINE, D + KING, S + ACE, D + ACE, C + ACE, S + KING }, PILE);
		app.play(0);
		app.settle();
		DurakTable t = app.table();
		assertFalse(t.playerAttacks);
		assertEquals(D + NINE, t.stackCards[2]);
	}

	@Test
	public void emptyingTheHandWithTheDeckGoneWinsCountsItAndReplayDeals() {
		app.newGame();
		app.deal(H, true, new int[] { S + SEVEN }, new int[] { C + SIX, D + SIX }, new int[0]);
		app.play(0);
		app.screen(2);
		DurakTable t = app.table();
		// The computer cannot beat the seven of spades with a six of another plain suit, and the
		// player's hand and the pile are both empty. The game ends, counted in scoreTable[0] and
		// in the "_0" option.
		assertEquals(0, t.gameResult);
		assertEquals(1, t.scoreTable[0]);
		assertEquals(1, app.main.getSharedPreferences("options", 0).getInt("_0", 0));
		app.tapButton(404);
		app.screen(1);
		assertEquals(6, t.countTableCards());
	}

	@Test
	public void pauseResumesOpensSettingsAndGiveUpCountsALoss() {
		app.newGame();
		app.deal(H, true, new int[] { S + SEVEN, C + NINE, D + TEN, S + NINE, C + KING, D + ACE },
				new int[] { S + EIGHT, C + TEN, D + JACK, C + JACK, D + QUEEN, S + QUEEN }, PILE);
		app.tapButton(102);
		app.screen(107);
		// Back on the pause screen 107 returns to play.
		app.key(KeyEvent.KEYCODE_BACK);
		app.screen(1);
		app.play(0);
		app.settle();
		app.tapButton(102);
		app.screen(107);
		app.tapButton(301);
		app.screen(108);
		app.tapButton(401);
		app.screen(107);
		app.tapButton(308);
		app.screen(100);
		// Tap 308 leaves the pause screen for the menu and counts the game in scoreTable[2].
		assertEquals(1, app.table().scoreTable[2]);
	}
}
