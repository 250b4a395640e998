/*
 * Carries one touch event per tick from the UI thread to the game loop, using inputReady as the
 * handshake between them. Between events, update() keeps a finger that is still down reporting
 * HOLD and times the press in pressTime, so screen code reads only action, x, y and pressTime.
 */
package com.Ralverex.Durak;

/**
 * The touch and key state. Main writes raw input from the UI thread (pendingTouch, touchX/Y,
 * downX/Y, inputReady = false, backPressed, menuPressed); each tick calls update() first, which
 * takes the waiting event once, and the screen logic then reads action, x and y in board units.
 */
public class Effects {
	// Actions seen by the screen logic. A finger held down without a new event reports HOLD,
	// which is at or above MOVE, so drag code runs on it too.
	public static final int NONE = 0;
	public static final int DOWN = 1;
	public static final int UP = 2;
	public static final int MOVE = 3;
	public static final int HOLD = 4;
	// Phases of the touch in progress, in the same order.
	public static final int TOUCH_NONE = NONE;
	public static final int TOUCH_DOWN = DOWN;
	public static final int TOUCH_UP = UP;
	public static final int TOUCH_MOVE = MOVE;
	public static final int TOUCH_HOLD = HOLD;
	// The dragged card and its overlays show once the finger has been down this long.
	public static final float HOLD_TIME = 2.0f;

	public volatile int pendingTouch;
	public volatile boolean inputReady = true;
	public float touchX, touchY, downX, downY, touchDeltaX, touchDeltaY;
	public volatile boolean backPressed, menuPressed;

	public int action;
	public int touchPhase;
	public float x, y;
	public float pressTime;
	private boolean backSeen;

	public void update(float dt) {
		// A Back press is seen by the screen logic on exactly one tick.
		if (backSeen)
			backPressed = false;
		// On tick n the press is seen and recorded here. On tick n+1 backPressed is cleared before
		// this copy, so backSeen drops to false and the next press starts the cycle again.
		backSeen = backPressed;
		if (!inputReady) {
			action = pendingTouch;
			x = touchX;
			y = touchY;
			inputReady = true;
		} else if (touchPhase == TOUCH_DOWN || touchPhase == TOUCH_HOLD) {
			action = HOLD;
		} else {
			action = NONE;
		}
		// pressTime restarts at each DOWN and otherwise grows by dt on every tick, even when
		// nothing is pressed.
		pressTime = action == DOWN ? 0 : pressTime + dt;
		// MOVE and HOLD both become TOUCH_HOLD, so after a DOWN or MOVE every quiet tick reports
		// HOLD. An UP leaves TOUCH_UP, which the next quiet tick turns into NONE.
		touchPhase = action >= MOVE ? TOUCH_HOLD : action;
	}

	public void reset() {
		pendingTouch = NONE;
		inputReady = true;
		action = NONE;
		touchPhase = TOUCH_NONE;
		backPressed = false;
		menuPressed = false;
		backSeen = false;
	}
}
