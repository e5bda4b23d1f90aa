/*
 * Gives each test a fresh ShopServer on its own port and points the app at it through the
 * galrito.server property. await() and settle() run the main looper while background requests
 * finish. start() builds an activity through to resumed and then settles it.
 */
package com.galrito;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galrito.server.ShopServer;
import com.galrito.util.PermitUtils;
import com.galrito.util.SystemSettingSharedPreferencesUtils;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the shop server stand-in for each test and waits for the app's background requests. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = new ShopServer();
		// start(0) returns the port in use, which goes into the URL here.
		System.setProperty("galrito.server", "http://127.0.0.1:" + server.start(0));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void login() {
		SystemSettingSharedPreferencesUtils sp = new SystemSettingSharedPreferencesUtils(
				RuntimeEnvironment.getApplication());
		// Writes user 1 and its name into preferences, then has PermitUtils take them up.
		sp.saveStr("userId", "1");
		sp.saveStr("userName", "galrito");
		PermitUtils.setPermit(RuntimeEnvironment.getApplication());
	}

	/**
	 * Polls every 20 ms for up to 10 s. Before each check it runs posted main-thread work, so
	 * results from background threads reach the views.
	 */
	protected void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			sleep(20);
		}
		fail("condition not reached in 10 s");
	}

	protected void settle() {
		// About 300 ms of idling in 15 rounds, for steps that have no single condition to wait on.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends Activity> T start(Class<T> c, Intent i) {
		T a = (i == null ? Robolectric.buildActivity(c) : Robolectric.buildActivity(c, i)).setup().get();
		settle();
		return a;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
