package com.tornenex.tracker.model;

import com.tornenex.tracker.model.NotificationMessage.NotificationMessageType;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;

/** An alert as the server lists it (unreadmsgs "all" items) becomes a NotificationMessage. */
public class NotificationMessageTest {

	@Test
	public void aFenceAlertKeepsItsWatchTimePlaceAndFence() throws Exception {
		// T is split at the space into date and time.
		NotificationMessage msg = new NotificationMessage(new JSONObject("{\"SN\":\"86742602123456\","
				+ "\"T\":\"2024-05-17 13:45:30\",\"CA\":1,\"L\":22.5431,\"N\":114.0579,\"FI\":2,\"V\":3700}"));
		assertEquals(NotificationMessageType.BEYOND_FENCE, msg.getMessageType());
		assertEquals("86742602123456", msg.getImei());
		assertEquals("2024-05-17", msg.getDate());
		assertEquals("13:45:30", msg.getTime());
		assertEquals(22.5431, msg.getLatitude(), 1e-9);
		assertEquals(114.0579, msg.getLongitude(), 1e-9);
		assertEquals(2, msg.getFenceIndex());
		assertEquals(3700, msg.getVoltage());
		// An alert read from the list starts unread.
		assertEquals(0, msg.getHasRead());
		// The expected value is parsed in the default time zone, as convert2long reads T, so the
		// test holds in any zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-17 13:45:30").getTime(),
				msg.convert2long());
	}

	@Test
	public void theServersKindCodesMapToTheAlertKinds() throws Exception {
		// Code 1 is covered above; 0 also gives BEYOND_FENCE, and 6 gives NONE.
		int[] codes = {0, 2, 3, 4, 5, 6, 7};
		NotificationMessageType[] kinds = {NotificationMessageType.BEYOND_FENCE, NotificationMessageType.LOWBATTERY,
				NotificationMessageType.RECORD, NotificationMessageType.EMERGENCY_LOCATION, NotificationMessageType.SOS,
				NotificationMessageType.NONE, NotificationMessageType.WATCH_COMEOFF};
		for (int i = 0; i < codes.length; i++) {
			NotificationMessage msg = new NotificationMessage(new JSONObject("{\"SN\":\"86742602123456\",\"CA\":" + codes[i] + "}"));
			assertEquals("CA " + codes[i], kinds[i], msg.getMessageType());
		}
	}
}
