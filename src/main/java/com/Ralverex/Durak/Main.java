/*
 * Android activity that hosts the game. onCreate builds the view, the ad controller, the ticker,
 * the touch state, the table state and the resource manager, and links them together. onResume
 * starts a java.util.Timer task that steps the game every 16 ms. Each tick records frame timing on
 * the table state, updates the touch effects and the ticker, and requests a draw once the view has
 * finished the previous one. Touch and key handlers only write pending input into the Effects
 * object, and onPause sets a flag that makes the next tick release bitmaps and cancel itself.
 */
package com.Ralverex.Durak;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.Ralverex.Durak.ads.AdController;

import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity {

	public boolean hardwareAccelerated;

	private DurakTable gameState;
	private GameTicker ticker;
	private Effects touchState;
	private GameView gameView;
	private ResourceManager resources;
	private Timer frameTimer;
	private TimerTask frameTask;
	private Context context;
	private AdController adController;
	private boolean timerStopped;
	private boolean pauseOnStart;
	private boolean paused;
	private long lastFrameTime;
	private long previousFrameTime;

	/**
	 * Converts screen pixels to board units by 60 / boardScale; x 300 with boardScale 120 gives
	 * 150. Each action overwrites pendingTouch and clears inputReady, so only the latest event
	 * waits for the tick.
	 */
	private void handleTouch(MotionEvent event) {
		if (touchState != null) {
			float touchX = (float) 60.0 * (float) (event.getX()) / gameState.boardScale;
			float touchY = (float) 60.0
					* (float) (event.getY() - 0)
					/ gameState.boardScale;

			//Touch moved
			if (event.getAction() == android.view.MotionEvent.ACTION_MOVE
					&& touchState.inputReady
					&& touchState.touchPhase >= Effects.TOUCH_HOLD) {
				// A move counts only after inputReady is set again and the phase has reached
				// TOUCH_HOLD.
				touchState.pendingTouch = Effects.TOUCH_MOVE;
				touchState.touchDeltaX = touchX - touchState.touchX;
				touchState.touchDeltaY = touchY - touchState.touchY;
				touchState.touchX = touchX;
				touchState.touchY = touchY;
				touchState.inputReady = false;
			}

			//Touch Up
			if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
				touchState.pendingTouch = Effects.TOUCH_UP;
				touchState.touchDeltaX = touchX - touchState.touchX;
				touchState.touchDeltaY = touchY - touchState.touchY;
				touchState.touchX = touchX;
				touchState.touchY = touchY;
				touchState.inputReady = false;
			}

			//Touch Down
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				touchState.pendingTouch = Effects.TOUCH_DOWN;
				touchState.touchX = touchX;
				touchState.touchY = touchY;
				// Down also stores the press origin and zeroes the deltas, so a later move
				// measures from here.
				touchState.downX = touchX;
				touchState.downY = touchY;
				touchState.touchDeltaX = 0;
				touchState.touchDeltaY = 0;
				touchState.inputReady = false;
			}
		}

	}

	public void resume() {
		paused = false;
		// appPhase 101 ends the activity; phases 100, 1 and -1 become -1, and every other phase
		// becomes -2.
		if (gameState.appPhase == 101) {
			finish();
		} else {
			touchState.reset();
			gameState.isDealing = false;
			adController.destroyAds(this);
			pauseOnStart = false;
			gameView.ready = true;
			if (gameState.appPhase == 100
					|| gameState.appPhase == 1
					|| gameState.appPhase == -1)
				gameState.appPhase = -1;
			else
				gameState.appPhase = -2;

			// Resetting the frame clock keeps the paused time out of the first tick's interval.
			lastFrameTime = System.currentTimeMillis();
			timerStopped = false;

			// One tick runs every 16 ms on the timer thread, roughly 60 per second. A task that has
			// not seen the pause yet, as while a draw is pending, stops here.
			if (frameTask != null)
				frameTask.cancel();
			// Each resume replaces the task on the same Timer, so only one tick task runs at a
			// time.
			frameTimer.schedule(frameTask = new TimerTask() {
				@Override
				public void run() {
					// Ticks do nothing while a draw is pending; ready is cleared below when a draw
					// is requested.
					if (gameView.ready) {
						previousFrameTime = lastFrameTime;
						lastFrameTime = System.currentTimeMillis();
						// The two-second sleep happens at most once per resume and runs on the
						// timer thread.
						if (pauseOnStart) {
							pauseOnStart = false;
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
							}
						}

						// A paused tick releases the bitmaps through the resource manager and
						// cancels its own task; timerStopped tells onDestroy the task has ended.
						if (paused) {
							resources.onStart();
							resources.recycleBitmaps();
							resources.onPause();
							resources.recycleBackground();
							resources.onResume();
							cancel();
							timerStopped = true;
						} else {
							// cardScaleA to cardScaleE hold the last five frame intervals in units
							// of 50 ms, newest first; a 16 ms interval gives 0.32, and speedAttack
							// then becomes 20 / 0.32 = 62.5.
							gameState.cardScaleE = gameState.cardScaleD;
							gameState.cardScaleD = gameState.cardScaleC;
							gameState.cardScaleC = gameState.cardScaleB;
							gameState.cardScaleB = gameState.cardScaleA;
							gameState.cardScaleA = ((float) (lastFrameTime - previousFrameTime) / (float) 50.0);
							gameState.speedDraw = gameState.speedDefend;
							gameState.speedDefend = gameState.speedAttack;
							// A zero interval is skipped to avoid dividing by zero, and
							// speedAttack keeps its previous value.
							if (gameState.cardScaleA > 0)
								gameState.speedAttack = (float) 20.0 / gameState.cardScaleA;
							gameState.speedBase = (float) (gameState.speedAttack + gameState.speedDefend + gameState.speedDraw) / (float) 3.0;
							
							// The clamp to [0, 2] comes after the speeds are computed, so the
							// speeds see the raw interval, while the Effects update and the ticker
							// see the clamped value.
							if (gameState.cardScaleA>2.0) gameState.cardScaleA=2;
							if (gameState.cardScaleA<0.0) gameState.cardScaleA=0;

							touchState.update(gameState.cardScaleA);

							ticker.update(Main.this, this, context, gameState, touchState, resources);
							
							// With hardware acceleration the tick only posts an invalidate;
							// otherwise render draws straight on the timer thread.
							if (gameState.needsLayout == false
								&& (gameState.needsRedraw == false || gameState.isAnimating == false)
								&& gameState.stopIndex >= 0
								&& gameView.ready == true) {

									gameView.ready = false;
									if (hardwareAccelerated) {
										gameView.postInvalidate();
									} else {
										gameView.render(gameState, touchState);
									}
							}

							if (touchState.touchPhase == Effects.TOUCH_UP) {
								gameState.regions.pressedId = -1;
							}
							gameState.needsLayout = false;

						}
					}
				}
			}, 0, 16);
		}
	}

	/**
	 * Only sets the flag; the next running tick does the cleanup and stops the timer task.
	 */
	public void pause() {
		adController.resumeBanner();
		paused = true;
	}

	public void finishGame() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (gameState != null) {
			// progress is set to 10, and the banner reloads only when online and gdprStatus is 10.
			gameState.progress = 10;
			if (gameState.adController.online && gameState.gdprStatus == 10)
				if (gameState.adController.banner != null)
					gameState.adController.banner.loadAd();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;

		// Hardware acceleration is turned on from API level 14 upward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			hardwareAccelerated=true;
		} else {
			hardwareAccelerated=false;
		}
		if (hardwareAccelerated) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		try {
			// Raises the priority of the thread running onCreate; any failure is ignored.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		} catch (Exception ex) {
		}
		
		gameView = new GameView(this);
		adController = new AdController(context, 0, true);
		ticker = new GameTicker();
		touchState = new Effects();
		gameState = new DurakTable(this, touchState, gameView, adController);
		resources = new ResourceManager(gameView, gameState);
		gameState.setListener(resources);
		gameView.setRenderState(gameState, touchState);
		gameState.whatsNewPending = false;
		resources.loadOptions(context);
		resources.loadScores(context);
		
		try {
			gameState.maxMemory = Runtime.getRuntime().maxMemory();
		} catch(Exception ex) {
			gameState.maxMemory = 24;
		}
		gameState.detectLanguage(this);
		setContentView(adController.wrapView(context, gameView, gameState, this));
		
		// The Timer is created here, but no task runs until onResume schedules one.
		frameTimer = new Timer();
		paused = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (frameTimer != null) {
			frameTimer.cancel();
		}
		adController.pauseBanner();
		// References are dropped only if a tick has already stopped itself after a pause;
		// otherwise the objects stay referenced.
		if (timerStopped) {
			gameView = null;
			ticker = null;
			touchState = null;
			gameState = null;
			resources = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back and menu are consumed on key down; onKeyUp turns them into flags for the tick.
		if (keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		if (touchState == null) {
			return super.onKeyUp(keyCode, event);
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				touchState.backPressed = true;
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				touchState.menuPressed = true;
				return true;
			}
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		resume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// handleTouch queues the input for the next timer tick, and the method returns false
		// whatever the event.
		super.onTouchEvent(event);
		handleTouch(event);
		return false;
	}
}
