package com.tornenex.tracker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.TrackerServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for the README's start command: launches the manifest's launcher activity under
 * Robolectric, lets its timers run, follows the screens it opens and prints each screen it reaches
 * with what that screen shows. -Dapp.do takes what a user does next, comma separated: "swipe" (to
 * the last page of a pager), a view id name to tap, "id=text" (type text into that field),
 * "restart" (start the app again); a tap or a field is looked for in the popup window or dialog
 * showing first. The app talks to the stand-in tracker server (stubs/standin), started first and
 * named in the property tracker.server; -Dapp.watch=IMEI:password makes a watch on it first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() {
		TrackerServer server = TrackerServer.start();
		// Set before the first launch, so the app's first request already finds the server.
		System.setProperty("tracker.server", server.url());
		// The empty default splits to a single "", so a watch is added only for a value with
		// exactly one ':'.
		String[] watch = System.getProperty("app.watch", "").split(":");
		if (watch.length == 2) {
			server.addWatch(watch[0], watch[1]);
		}
		Activity screen = settle(launch());
		for (String step : System.getProperty("app.do", "").split(",")) {
			// An empty app.do yields one empty step, and ",," yields more; these are skipped.
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			if (step.equals("restart")) {
				screen = launch();
			} else if (step.contains("=")) {
				// Limit 2 keeps any further '=' as part of the typed text.
				String[] field = step.split("=", 2);
				((TextView) view(screen, field[0])).setText(field[1]);
			} else if (step.equals("swipe")) {
				ViewPager pager = find(screen.getWindow().getDecorView(), ViewPager.class);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			} else {
				view(screen, step).performClick();
			}
			// Every step is followed by settle(), so a screen the step opened becomes the current
			// one.
			screen = settle(screen);
		}
		server.stop();
	}

	static int id(Activity screen, String name) {
		// Gives 0 for a name that is no id in the package.
		return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
	}

	/** The view of that id name in the popup window or dialog showing over the screen, else on the screen. */
	static View view(Activity screen, String name) {
		int id = id(screen, name);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The popup wins over the dialog, and both over the screen. Only showing ones count, since
		// the latest popup or dialog may already be dismissed.
		View view = popup != null && popup.isShowing() ? popup.getContentView().findViewById(id) : null;
		if (view == null && dialog != null && dialog.isShowing()) {
			view = dialog.findViewById(id);
		}
		return view != null ? view : screen.findViewById(id);
	}

	static Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// Setting the class name gives the intent a component, which start() reads.
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return start(main);
	}

	static Activity start(Intent intent) {
		try {
			// setup() takes the activity through create, start and resume before it is returned.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the timers, waits for the server's replies while a progress dialog shows, and follows
	 * each screen that the current one opens; prints the last one.
	 */
	static Activity settle(Activity screen) {
		while (true) {
			awaitReplies();
			// Idling runs 5 s of timers. Replies are awaited both before and after, since a timer
			// may send a request of its own.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			awaitReplies();
			// Each call takes one started intent off the queue; the loop ends at the first screen
			// that opens nothing.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				break;
			}
			screen = start(next);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		// The lookahead indents only non-empty lines by two spaces: "A\nB\n" becomes "  A\n  B\n".
		System.out.print(texts(screen.getWindow().getDecorView()).replaceAll("(?m)^(?=.)", "  "));
		return screen;
	}

	/**
	 * Lets the main looper take the server's replies for half a second, and on until no progress
	 * dialog shows (30 s at most): a reply may send the next request without a dialog.
	 */
	static void awaitReplies() {
		long start = System.currentTimeMillis(), end = start + 30000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Returns only once 500 ms have passed and no progress dialog shows. At 30 s the loop
			// ends anyway, with no error.
			if (!(dialog instanceof ProgressDialog && dialog.isShowing()) && System.currentTimeMillis() > start + 500) {
				return;
			}
			try {
				// The sleep gives the server's threads real time to answer.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** The texts of the visible views, in order, each followed by a new line. */
	static String texts(View view) {
		// A hidden or gone view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	static <T> T find(View view, Class<T> type) {
		// Depth first in child order, the view itself first; null when nothing matches.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
