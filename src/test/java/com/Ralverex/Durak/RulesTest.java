/*
 * Calls DurakTable's rule methods directly on a table Main created, with hands, stack and options
 * written straight into its fields. Each test sets up a position and checks one decision: beating,
 * throwing in, transfers, the computer's throw-ins, the end of a game and its score, the deal,
 * saved options, and the list in MoreGames. The pile holds 10 cards unless a test empties it, so
 * no game ends by default.
 */
package com.Ralverex.Durak;

import static com.Ralverex.Durak.GameTest.C;
import static com.Ralverex.Durak.GameTest.D;
import static com.Ralverex.Durak.GameTest.H;
import static com.Ralverex.Durak.GameTest.S;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Ralverex.Durak.ads.AdController;
import com.Ralverex.Durak.ads.MoreGames;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the jobs rest on, on the table Main creates (its loop not started). Trump is hearts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RulesTest {
	private Main main;
	private DurakTable t;

	@Before
	public void create() {
		main = Robolectric.buildActivity(Main.class).create().get();
		t = Driver.field(main, "gameState");
		t.trumpSuit = H;
		t.trumpOffset = 9;
		t.drawPileSize = 10;
	}

	/**
	 * Stack cards go in the order given, each attack followed by the card that beat it.
	 */
	private void hands(int[] player, int[] computer, int... stack) {
		t.tableCardCount = player.length;
		for (int i = 0; i < player.length; i++)
			t.tableCards[i] = (byte) player[i];
		t.handSize = computer.length;
		for (int i = 0; i < computer.length; i++)
			t.handCards[i] = (byte) computer[i];
		t.stackSize = stack.length;
		for (int i = 0; i < stack.length; i++)
			t.stackCards[i] = (byte) stack[i];
	}

	@Test
	public void aCardIsBeatenByAHigherOneOfItsSuitOrByATrump() {
		assertTrue(t.compareCards((byte) (S + 6), (byte) (S + 5)) > 0);
		assertTrue(t.compareCards((byte) (S + 5), (byte) (S + 6)) < 0);
		assertTrue(t.compareCards((byte) (H + 4), (byte) (S + 12)) > 0);
		assertEquals(-1, t.compareCards((byte) (S + 12), (byte) (H + 4)));
		// Two plain suits never beat each other: the ace of diamonds gets -1 against the six of
		// spades.
		assertEquals(-1, t.compareCards((byte) (D + 12), (byte) (S + 4)));
		hands(new int[] { S + 9, H + 4 }, new int[] { C + 4 }, S + 5);
		// The jack of spades can beat the seven of spades at stack index 0, while the ace of
		// diamonds finds no card it could beat.
		assertEquals(0, t.findBeatTarget((byte) (S + 9)));
		assertEquals(-1, t.findBeatTarget((byte) (D + 12)));
	}

	@Test
	public void throwInsAreOfARankOnTheTableAndNoMoreThanTheDefenderCanAnswer() {
		t.playerAttacks = true;
		hands(new int[] { C + 5, D + 5, D + 9 }, new int[] { C + 4 }, S + 5, S + 6);
		// The seven of spades and its eight are on the table, so the seven of clubs may be thrown
		// in and the jack of diamonds may not.
		assertTrue(t.checkDefense((byte) (C + 5), true, false));
		assertFalse(t.checkDefense((byte) (D + 9), true, false));
		hands(new int[] { D + 5 }, new int[] { C + 4 }, S + 5, S + 6, C + 5);
		// The computer holds one card and the seven of clubs already waits unanswered, so a second
		// throw-in is refused.
		assertFalse(t.checkDefense((byte) (D + 5), true, false));
		assertTrue("shown as 'Opponent has fewer cards'", t.needsBeat);
	}

	@Test
	public void aTransferNeedsTheRankAndAsManyCardsInTheOtherHand() {
		t.playerAttacks = false;
		hands(new int[] { D + 7 }, new int[] { C + 4, C + 5 }, C + 7);
		// The nine of diamonds matches the nine of clubs' rank and the computer holds two cards,
		// so the transfer is allowed; with one card it is refused.
		assertTrue(t.checkDefense((byte) (D + 7), true, true));
		assertTrue(t.needsTake);
		hands(new int[] { D + 7 }, new int[] { C + 4 }, C + 7);
		assertFalse(t.checkDefense((byte) (D + 7), true, true));
		assertTrue(t.needsBeat);
		hands(new int[] { D + 7 }, new int[] { C + 4, C + 5 }, C + 7, C + 9);
		assertTrue("a beaten attack leaves no transfer", t.hasUnansweredCard());
	}

	@Test
	public void theComputerThrowsInAtMostAsManyCardsAsThePlayerHolds() {
		t.playerAttacks = false;
		t.gameMode = 1;
		hands(new int[] { D + 12, C + 12 }, new int[] { S + 4, C + 4, D + 4, S + 10 });
		t.think();
		// Three sixes could go, but the player holds two cards, so only two attacks stay open;
		// stackSize 3 counts the empty answer slot between them.
		assertEquals(3, t.stackSize);
		assertEquals(2, t.countOpenAttacks());
	}

	@Test
	public void theGameEndsWithTheDeckGoneAndAHandEmptyAndIsCountedByTypeDeckAndLevel() {
		t.deck52 = true;
		t.aiLevel = 2;
		t.gameMode = 2;
		hands(new int[] { S + 4 }, new int[] { C + 4 });
		assertFalse(t.checkGameEnd());
		t.drawPileSize = 0;
		// An empty pile alone does not end the game while both sides still hold cards.
		assertFalse(t.checkGameEnd());
		hands(new int[] { S + 4 }, new int[0]);
		assertTrue(t.checkGameEnd());
		assertEquals(2, t.gameResult);
		// The computer emptied its hand: gameResult is 2 and the count lands in scoreTable[35].
		// With both hands empty, gameResult is 1 and the count is stored under "_34".
		assertEquals(1, t.scoreTable[35]);
		assertEquals(-2, t.stopIndex);
		hands(new int[0], new int[0]);
		t.checkGameEnd();
		assertEquals(1, t.gameResult);
		assertEquals(1, main.getSharedPreferences("options", 0).getInt("_34", 0));
	}

	@Test
	public void aDealGivesSixEachFromAShortDeckWithTheBottomCardTrump() {
		ResourceManager resources = Driver.field(main, "resources");
		resources.dealCards(main);
		Set<Byte> cards = new HashSet<>();
		for (int i = 0; i < 24; i++)
			cards.add(t.drawPile[i]);
		for (int i = 0; i < 6; i++) {
			cards.add(t.tableCards[i]);
			cards.add(t.handCards[i]);
		}
		assertEquals(36, cards.size());
		for (byte card : cards)
			assertTrue(card % 13 >= 4);
		assertEquals(24, t.drawPileSize);
		assertEquals(t.drawPile[0] / 13, t.trumpSuit);
	}

	@Test
	public void optionsAreWrittenAndReadBackUnderTheirKeys() {
		ResourceManager resources = Driver.field(main, "resources");
		t.languageMode = 1;
		t.backColor = 3;
		t.skin = 4;
		t.fastAnimation = false;
		t.deck52 = true;
		t.gameMode = 2;
		t.aiLevel = 1;
		resources.saveOptions(main);
		// A second activity loads the same preferences, so its own table shows whether the save
		// worked.
		DurakTable other = Driver.field(Robolectric.buildActivity(Main.class).create().get(), "gameState");
		assertEquals(1, other.languageMode);
		assertEquals(3, other.backColor);
		assertEquals(4, other.skin);
		assertFalse(other.fastAnimation);
		assertTrue(other.deck52);
		assertEquals(2, other.gameMode);
		assertEquals(1, other.aiLevel);
	}

	@Test
	public void theAppListIsReadSplitIntoLinesAndPagedRoundTheEnd() {
		MoreGames games = ((AdController) Driver.field(main, "adController")).moreGames;
		assertEquals(7, games.apps.size());
		MoreGames.AppEntry entry = games.apps.get(1);
		assertEquals("Patience", entry.line1);
		assertEquals("Card Game", entry.line2);
		assertEquals("", games.apps.get(2).line2);
		games.selectIndex(main, 6);
		// Selecting 6, the last of the seven apps, brings index back round to 0.
		assertEquals(0, games.index);
		assertEquals(3, games.index4);
		games.selectIndex(main, 5);
		assertEquals(6, games.index);
		assertEquals(0, games.index2);
	}
}
