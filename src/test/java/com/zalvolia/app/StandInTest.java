package com.zalvolia.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalvolia.app.api.ApiClient;
import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.appconfig.AppContext;
import com.zalvolia.stub.StandInServer;

/** Starts a fresh stand-in server for each test and points the JVM's proxy setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	protected StandInServer server;

	@Before
	public void startStandIn() {
		server = StandInServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// Clears cookies so a session from an earlier test does not carry over to this test's
		// fresh server.
		ApiClient.cleanCookie();
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	protected static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds: the screens' worker threads post back to it. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline; after it the test fails instead of looping forever.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling before each check delivers whatever the worker threads posted since the last
			// round.
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// Sleeps 20 ms between rounds so background requests can finish.
			Thread.sleep(20);
		}
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so an earlier toast with the same text
				// satisfies the wait at once.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Builds the screen that the given one started last, with the intent it was started with. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity consumes the intent, so each started screen can be followed only
		// once.
		Intent started = shadowOf(from).getNextStartedActivity();
		if (started == null || !screen.getName().equals(started.getComponent().getClassName())) {
			fail("expected " + screen.getSimpleName() + " to be started, got " + started);
		}
		return launch(screen, started);
	}

	/** Registers a volunteer on the stand-in and signs in as that volunteer, as Register does. */
	protected static UserInfo signUp(String account, String name) throws Exception {
		// Fixed password and identity data are used; email and address are sent as null.
		app().register(account, "pw123456", "110101199001011234", name, null, "13800000000", null, "0", "3");
		UserInfo user = app().loginVerify(account, "pw123456");
		// Makes the new volunteer the signed-in user in the app's stored login.
		app().saveLoginInfo(user);
		return user;
	}
}
