package com.Ralverex.Durak;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartTest {
	private Driver app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void startReachesMainMenuThroughSplashAndLoading() {
		app = new Driver();
		app.screen(100);
		assertEquals(12, app.table().boardScale);
	}
}
