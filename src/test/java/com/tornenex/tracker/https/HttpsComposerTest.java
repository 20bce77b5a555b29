package com.tornenex.tracker.https;

import android.content.Intent;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpsComposerTest {

	/**
	 * What the callback got for a reply body (null: the request failed) to a request of type:
	 * {state, error code, result}.
	 */
	private static Object[] parse(int type, String body) {
		// A slot stays null when the callback never runs.
		final Object[] got = new Object[3];
		HttpsComposer composer = new HttpsComposer(RuntimeEnvironment.getApplication(),
				(t, state, code, result) -> {
					got[0] = state;
					got[1] = code;
					got[2] = result;
				}, type, "https://app.watchservice.example/php/appif/x.php", new RequestParams(), 15);
		if (body == null) {
			// A null body takes the failure path instead of the success path.
			composer.onHttpAsyncFailure("");
		} else {
			composer.onHttpAsyncSuccess(body);
		}
		return got;
	}

	@Test
	public void anErrorCodeComesOutAsStateOneWithThatCode() {
		Object[] got = parse(1, "{\"e\":[239]}");
		assertEquals(1, got[0]);
		assertEquals(239, got[1]);
		assertNull(got[2]);
		// A failed request reports code 1.
		assertEquals(1, parse(1, null)[1]);
	}

	@Test
	public void theResultIsTakenOnlyFromTheFirstKey() throws Exception {
		Object[] got = parse(1, "{\"list\":[{\"D1\":\"86742602123456\"}],\"e\":[0]}");
		assertEquals(0, got[0]);
		assertEquals("86742602123456", ((JSONObject) got[2]).getString("D1"));
		// For type 1 the result is the first object of the array; for type 2 it is the array
		// itself.
		assertEquals(0, ((JSONArray) parse(2, "{\"logout\":[0]}")[2]).getInt(0));

		// With e first, list is not the first key, which counts as a parse error, code 2.
		got = parse(1, "{\"e\":[0],\"list\":[{}]}");
		assertEquals(1, got[0]);
		assertEquals(2, got[1]);
		// A first key other than list is a parse error too.
		assertEquals(2, parse(1, "{\"listing\":[{}]}")[1]);
		// looked up by name, not by position
		assertEquals(0, parse(3, "{\"e\":[0],\"unread\":{\"all\":[]}}")[0]);
	}

	@Test
	public void aReplyThatIsNoJsonObjectIsAParseErrorAndQuotesAreStripped() {
		Object[] got = parse(1, "<html>busy</html>");
		assertEquals(1, got[0]);
		assertEquals(2, got[1]);
		// A body wrapped in quotes is unwrapped before parsing.
		assertEquals(0, parse(1, "\"{\"list\":[{}]}\"")[0]);
	}

	@Test
	public void error250ReachesNoScreenAndDropsTheWatchEverywhere() {
		Object[] got = parse(8, "{\"e\":[250]}");
		// Error 250 skips the callback entirely and broadcasts tokenerrorleft instead.
		assertNull(got[0]);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertTrue(sent.stream().anyMatch(intent -> "tokenerrorleft".equals(intent.getAction())));
	}

	@Test
	public void aTimeoutIsReportedToItsOwnRequestAsStateTwo() {
		final int[] got = new int[2];
		new HttpsComposer(RuntimeEnvironment.getApplication(), (type, state, code, result) -> {
			got[0] = type;
			got[1] = state;
		}, 37, "https://app.watchservice.example/php/appif/x.php", new RequestParams(), 15).onHttpAsyncTimeout();
		// The callback gets the request's own type, so requests that overlap can tell their
		// timeouts apart; state 2 marks a timeout.
		assertEquals(37, got[0]);
		assertEquals(2, got[1]);
	}
}
