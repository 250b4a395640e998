/*
 * Builds Main through a Robolectric ActivityController and gives the tests their shared moves.
 * Private fields are reached by reflection, and every wait polls through step(); until() fails
 * after 30 seconds of real time. Touches and keys go to Main one at a time, each followed by a
 * wait until the loop has taken it, so each lands on its own tick. deal() writes a chosen position
 * straight into DurakTable while the game sits on its pause screen.
 */
package com.Ralverex.Durak;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for Main under Robolectric: its own Timer runs the game loop, while this
 * idles the main looper and draws the view whenever the loop asks for a frame, as a screen does.
 * Touches and keys go in through Main, in pixels.
 */
class Driver {
	final ActivityController<Main> controller;
	final Main main;
	private Bitmap frame;

	Driver() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	DurakTable table() {
		return field(main, "gameState");
	}

	GameView view() {
		return field(main, "gameView");
	}

	Effects touch() {
		return field(main, "touchState");
	}

	/** Draws the view into a bitmap, the way the screen shows it. */
	Bitmap draw() {
		GameView v = view();
		// The bitmap is reused while the view keeps its size. Math.max keeps it at least 1x1,
		// since Bitmap.createBitmap rejects a zero size, which the view has before layout.
		if (frame == null || frame.getWidth() != v.getWidth() || frame.getHeight() != v.getHeight())
			frame = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(frame));
		return frame;
	}

	/** One step of the host: the main looper's clock follows real time, and a frame asked for is drawn. */
	void step() {
		// Advances the looper's clock by 4 ms and runs what falls due, matching the 4 ms real
		// sleep below that gives the Timer thread time to tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4));
		GameView v = view();
		if (v != null && !v.ready && !main.isFinishing())
			draw();
		try {
			Thread.sleep(4);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		// A do-while, so run(0) still takes one step.
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	void until(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			step();
		}
	}

	/** Waits until the loop shows this screen (DurakTable.stopIndex) with its regions laid out. */
	void screen(int stopIndex) {
		until("screen " + stopIndex, () -> table().stopIndex == stopIndex && table().appPhase == 3);
		// The extra 60 ms lets the new screen run a few ticks before the test taps or reads it.
		run(60);
	}

	void touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		main.onTouchEvent(event);
		event.recycle();
		// Effects.update sets inputReady to true when it copies the event, so this returns once a
		// tick has taken the touch.
		until("the touch to be taken", () -> touch().inputReady);
		run(40);
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		run(150);
		for (int i = 1; i <= 4; i++)
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		run(600);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** Pixels of a point in board units. */
	float px(int units) {
		// Board units times boardScale/60, plus half a pixel; for example, 1500 units at
		// boardScale 180 give 4500.5.
		return units * table().boardScale / 60f + 0.5f;
	}

	/** Taps the middle of the region the current screen laid out under this id. */
	void tapButton(int id) {
		TouchRegions regions = table().regions;
		until("button " + id, () -> indexOf(regions, id) >= 0);
		int i = indexOf(regions, id);
		tap(px(regions.centerX[i]), px(regions.centerY[i]));
	}

	static int indexOf(TouchRegions regions, int id) {
		for (int i = 0; i < regions.count; i++)
			if (regions.tags[i] == id)
				return i;
		return -1;
	}

	void key(int keyCode) {
		main.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		main.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// Effects clears backPressed one tick after the loop has seen it, so for Back this waits
		// until the press has been taken.
		until("the key to be seen", () -> !touch().backPressed);
		run(40);
	}

	/** Starts a game from the main menu, with these options tapped on the setup screen, and waits until it is dealt. */
	void newGame(int... options) {
		screen(100);
		tapButton(200);
		screen(101);
		for (int option : options)
			tapButton(option);
		tapButton(400);
		screen(1);
		settle();
	}

	/**
	 * Lays out a chosen deal while the game is paused, so the loop does not run the game meanwhile,
	 * then resumes it. Cards are suit * 13 + rank, rank 0 being the 2.
	 */
	void deal(int trumpSuit, boolean playerAttacks, int[] player, int[] computer, int[] pile) {
		tapButton(102);
		screen(107);
		DurakTable t = table();
		// The queue, delay and last action are cleared so nothing left over from the dealt game
		// runs on after the resume.
		t.animationQueue.reset();
		t.hasAttackDelay = false;
		t.lastAction = 0;
		t.stackSize = 0;
		t.dealtSuit = -1;
		t.trumpSuit = (byte) trumpSuit;
		t.playerAttacks = playerAttacks;
		t.tableCardCount = copy(player, t.tableCards);
		t.handSize = copy(computer, t.handCards);
		t.drawPileSize = copy(pile, t.drawPile);
		if (!playerAttacks)
			t.setAttackDelay(1);
		tapButton(307);
		screen(1);
	}

	private static int copy(int[] cards, byte[] to) {
		for (int i = 0; i < cards.length; i++)
			to[i] = (byte) cards[i];
		return cards.length;
	}

	/** Drags the player's card at this fan slot onto the table. */
	void play(int slot) {
		float[] card = fanPoint(slot);
		DurakTable t = table();
		drag(card[0], card[1], px(t.handStartX + 1500), px(t.handStartY + 800));
	}

	/** The pixel point at the middle of the player's card at this fan slot. */
	float[] fanPoint(int slot) {
		DurakTable t = table();
		int span = t.getStackSpacing(t.tableCardCount);
		// Slots are spread evenly from -span to +span degrees. With six cards and a span of 10,
		// slot 0 is at -10, slot 5 at +10, and neighbouring slots are 4 degrees apart; a single
		// card stands at 0.
		double a = Math.toRadians(t.tableCardCount > 1 ? 2.0 * span * slot / (t.tableCardCount - 1) - span : 0);
		// The point lies fanRadius away from (widthUnits/2, centerY): straight up at angle 0,
		// leaning right for positive angles.
		return new float[] { px((int) (t.widthUnits / 2 + Math.sin(a) * t.fanRadius)), px((int) (t.centerY - Math.cos(a) * t.fanRadius)) };
	}

	/**
	 * Waits until no animation, delay or draw has run in the game for 150 ms: one look can fall
	 * inside a tick, between the end of a delay and the move it starts.
	 */
	void settle() {
		// A one-element array lets the lambda update the time; any sign of activity restarts the
		// 150 ms count.
		long[] idleSince = { System.currentTimeMillis() };
		until("the table to settle", () -> {
			DurakTable t = table();
			if (t.animationQueue.active || t.hasAttackDelay || t.lastAction != 0)
				idleSince[0] = System.currentTimeMillis();
			return System.currentTimeMillis() - idleSince[0] > 150;
		});
	}

	/** Turns the display, as a user turns the device; Main handles the change itself. */
	void rotate() {
		boolean land = main.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
	}

	void close() {
		if (!main.isDestroyed())
			controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
