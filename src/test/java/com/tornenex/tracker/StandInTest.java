package com.tornenex.tracker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.manager.IOService;
import com.tornenex.tracker.manager.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import standin.TrackerServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that drive the app's screens against the stand-in tracker server: starts one
 * per test and points the app at it, opens screens, waits for the server's replies, and logs a
 * user in through the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected TrackerServer server;

	@Before
	public void startServer() {
		// the app's process-wide holders outlive each test's application: start as a new install
		UserConnectList.clearUsersList();
		PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).clear();
		server = TrackerServer.start();
		System.setProperty("tracker.server", server.url());
	}

	/**
	 * tracker.server stays set: anything the app still sends is refused on this machine instead of
	 * going to the real server.
	 */
	@After
	public void stopServer() throws ReflectiveOperationException {
		takeTheLastReplies();
		silence(IOService.getInstance(RuntimeEnvironment.getApplication()));
		UserConnectList.clearUsersList();
		server.stop();
		PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).clear();
	}

	/**
	 * Runs the main looper for 200 ms, so that the app takes the replies still on their way. At a
	 * test's end this matters too: a reply lost with this test's main looper leaves its request's
	 * 15 s timeout to fire in a later test, whose progress dialog (one for the whole app) it then
	 * closes.
	 */
	private static void takeTheLastReplies() {
		long end = System.currentTimeMillis() + 200;
		until("the last replies", () -> System.currentTimeMillis() > end);
	}

	/**
	 * Robolectric keeps a test's IOService running after the test (its timers and socket threads
	 * go on) while the next test has its own: this one's handlers are replaced by ones that do
	 * nothing, so that it cannot reconnect or report failures in the next test.
	 */
	private static void silence(IOService io) throws ReflectiveOperationException {
		for (String name : new String[] { "OpreateInMainThreadHandler", "socketCallbackHandler" }) {
			Field handler = IOService.class.getDeclaredField(name);
			handler.setAccessible(true);
			handler.set(io, new Handler(Looper.getMainLooper()));
		}
	}

	/** Starts a screen as the app starts it, and lets it settle. */
	protected static Activity open(Intent intent) {
		Activity screen = AppHost.start(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	protected static Activity open(Class<? extends Activity> type) {
		return open(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/**
	 * Runs the main looper, which takes the server's replies, with short real pauses until
	 * condition holds; fails after 30 s.
	 */
	protected static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Waits until no progress dialog shows: the screen has the server's reply. A screen that sends
	 * two requests shows one dialog, which the first reply closes: the other one is taken too.
	 */
	protected static void untilReplied() {
		until("the reply", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		takeTheLastReplies();
	}

	/** Waits until the app starts another screen and returns what it started. */
	protected static Intent nextIntent() {
		final Intent[] next = new Intent[1];
		until("the next screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits until the app starts another screen, and starts it. */
	protected static Activity next() {
		return open(nextIntent());
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the latest toast is the string resource message. */
	protected static void untilToast(int message) {
		String text = RuntimeEnvironment.getApplication().getString(message);
		until("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** All the text the latest dialog shows. */
	protected static String dialogText() {
		StringBuilder text = new StringBuilder();
		texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void texts(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** Taps a button of the latest dialog. */
	protected static void clickDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the login screen, types id and password and taps "Log in"; returns the login screen. */
	protected static Activity tryLogin(String id, String password) {
		Activity login = open(LoginActivity.class);
		type(login, R.id.login_account_et, id);
		type(login, R.id.login_password_et, password);
		click(login, R.id.login_btn);
		return login;
	}

	/** Logs id in on the login screen and returns the screen the login opens. */
	protected static Activity login(String id, String password) {
		tryLogin(id, password);
		return next();
	}

	/**
	 * Makes an account that follows a watch as its admin (father, slot 1), logs it in on the login
	 * screen and returns the screen the login opens.
	 */
	protected Activity loginWithWatch(String id, String password, String imei) {
		server.addAccount(id, password);
		server.addWatch(imei, "123456");
		server.follow(id, imei, 1, true);
		return login(id, password);
	}

	/** Logs out from the subscribe screen and returns the login screen it goes back to. */
	protected static Activity logout(Activity subscribe) {
		click(subscribe, R.id.syc_quit);
		clickDialog(R.id.dialog_notice_one_btn_left);
		return next();
	}

	/** Sends a request to the stand-in as another phone would; returns the reply. */
	protected String post(String name, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/php/appif/" + name + ".php")
				.openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		return new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
