/*
 * Reads a script of commands, one per line, and carries each out on a Driver. It prints the line
 * first, then whatever the command caused: a new dialog's title and message, every started intent,
 * and whether the activity is finishing. Blank lines and lines starting with # are skipped, and
 * unknown commands are printed and ignored.
 */
package com.Ralverex.Durak;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the game under Robolectric, its host here, and plays a file of commands:
 * mvn -q test -Dtest=Play -Dplay=FILE [-Dland=true]. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Play {
	private AlertDialog lastDialog;
	private NetworkInfo network;

	@Test
	public void play() throws Exception {
		// The landscape qualifier is set before the activity is built, so it starts in that
		// layout.
		if (Boolean.getBoolean("land"))
			RuntimeEnvironment.setQualifiers("+land");
		Driver app = new Driver();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#"))
				continue;
			System.out.println("> " + line.trim());
			float[] n = new float[w.length];
			// Arguments are parsed as floats, as in "tap 540 960", except for shot, whose argument
			// is a file path.
			for (int i = 1; i < w.length && !w[0].equals("shot"); i++)
				n[i] = Float.parseFloat(w[i]);
			switch (w[0]) {
			case "tap": app.tap(n[1], n[2]); break;
			case "drag": app.drag(n[1], n[2], n[3], n[4]); break;
			case "back": app.key(KeyEvent.KEYCODE_BACK); break;
			case "menu": app.key(KeyEvent.KEYCODE_MENU); break;
			case "wait": app.run((long) n[1]); break;
			case "rotate": app.rotate(); break;
			case "pause": app.controller.pause(); break;
			case "resume": app.controller.resume(); break;
			case "offline":
			case "online":
				ConnectivityManager cm = (ConnectivityManager) app.main.getSystemService(Context.CONNECTIVITY_SERVICE);
				// The last known network is kept on each offline or online line, so online can put
				// back the network that offline removed.
				if (cm.getActiveNetworkInfo() != null)
					network = cm.getActiveNetworkInfo();
				shadowOf(cm).setActiveNetworkInfo(w[0].equals("online") ? network : null);
				break;
			case "shot":
				// Draws the first child of the content frame into a bitmap of its own size and
				// writes it as a PNG to the given path.
				View content = ((ViewGroup) app.main.findViewById(android.R.id.content)).getChildAt(0);
				Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
				content.draw(new Canvas(bitmap));
				try (FileOutputStream out = new FileOutputStream(w[1])) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				break;
			default: System.out.println("unknown command: " + w[0]);
			}
			report(app);
		}
		app.close();
	}

	private void report(Driver app) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Compared by identity, so each dialog is printed once however many commands follow it.
		if (dialog != null && dialog != lastDialog) {
			lastDialog = dialog;
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
		}
		Intent intent;
		// getNextStartedActivity removes what it returns, so the loop empties the queue and each
		// intent prints once.
		while ((intent = shadowOf(app.main).getNextStartedActivity()) != null)
			System.out.println("intent: " + intent + (intent.getData() != null ? " " + intent.getDataString() : "") + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
		if (app.main.isFinishing())
			System.out.println("the activity finished");
	}
}
