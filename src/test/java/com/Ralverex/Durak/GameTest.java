package com.Ralverex.Durak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		app.newGame();
	}

	@After
	public void close() {
		app.close();
	}

	@Test
	public void attackIsBeatenThenDoneDiscardsAndBothDrawUpToSix() {
		app.deal(H, true, new int[] { S + SEVEN, C + NINE, D + TEN, S + NINE, C + KING, D + ACE },
				new int[] { S + EIGHT, C + TEN, D + JACK, C + JACK, D + QUEEN, S + QUEEN }, PILE);
		app.play(0);
		app.settle();
		DurakTable t = app.table();
		assertEquals(2, t.stackSize);
		assertEquals(S + SEVEN, t.stackCards[0]);
		assertEquals(S + EIGHT, t.stackCards[1]);
		app.tapButton(100);
		app.until("the computer's attack", () -> t.stackSize > 0 && !t.noMoreAttacks);
		assertEquals(2, t.discardCount);
		assertEquals(6, t.countTableCards());
		assertEquals(5, t.countHandCards());
	}
}
