package com.tornenex.tracker.model;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The phonebook's list encodings: the reply of GetPhonebook as Buddy.decomposeJson reads it, and
 * the lists the app sends back (slot 7-16 numbers, avatar indices, Base64 names).
 */
@RunWith(RobolectricTestRunner.class)
public class PhonebookListsTest {

	private Context context;
	private Buddy buddy;

	/** A watch followed as the mother (role 2) whose phonebook has the entries below. */
	@Before
	public void phonebook() throws Exception {
		context = RuntimeEnvironment.getApplication();
		buddy = new Buddy(context, 1, new JSONObject().put("D1", "35000000000001").put("R1", 2).put("A1", 0)
				.put("N1", "").put("P1", "").put("IF1", new JSONObject().put("VER", "C1-1.0")));
		// Each list has sixteen comma-separated fields, slot 1 first.
		buddy.decomposeJson(context, new JSONObject().put("IN", 1)
				.put("PB", "13800000001,13800000002,,,,,02012345678,,555,,,,,,,")
				.put("PBS", ",22,,,,,,,,,,,,,,")
				.put("PBA", "1,7,,x,,,,,,,,,,,,")
				.put("PBN", "," + le("Mum") + ",,,,,,,,,,,,,," + le("Bob"))
				.put("AD", 1));
	}

	@Test
	public void thePhonebookReplyGivesSixteenSlotsWithTheirDefaults() {
		List<MyContactItem> items = buddy.getContactItems();
		assertEquals(16, items.size());
		MyContactItem father = items.get(0), mother = items.get(1), friend = items.get(15);
		assertEquals("13800000001", father.getNumber());
		assertTrue(father.isAdmin());
		// AD 1 names slot 1 as admin, while the user follows as role 2, so the user is not admin.
		assertFalse(buddy.isAdmin());
		// An empty name falls back to the slot's role name.
		assertEquals(BuddyRole.getName(1, context), father.getNickName());
		assertEquals("22", mother.getCornetNum());
		assertEquals(7, mother.getAvatarIndex());
		assertEquals("Mum", mother.getNickName());
		// an empty or unreadable avatar index is the slot number
		assertEquals(3, items.get(2).getAvatarIndex());
		assertEquals(4, items.get(3).getAvatarIndex());
		assertEquals("02012345678", items.get(6).getNumber());
		assertEquals(16, friend.getRoleIndex());
		assertEquals("Bob", friend.getNickName());
	}

	@Test
	public void theNumberListHoldsSlotsSevenToSixteen() {
		// Ten numbers for slots 7 to 16, each ending with a comma; false leaves them as stored.
		assertEquals("02012345678,,555,,,,,,,,", buddy.createNumberStr(false, 0, ""));
		assertEquals("02012345678,666,555,,,,,,,,", buddy.createNumberStr(true, 8, "666"));
		// An empty value empties slot 7.
		assertEquals(",,555,,,,,,,,", buddy.createNumberStr(true, 7, ""));
		// a family slot is not in the list
		assertEquals("02012345678,,555,,,,,,,,", buddy.createNumberStr(true, 2, "13900000000"));
	}

	@Test
	public void theAvatarListHoldsEverySlotAndFourEmptyOnes() {
		// Slot 2's avatar 7 becomes 9, and empty or unreadable slots go as their slot number;
		// every entry ends with a comma.
		assertEquals("1,9,3,4,5,6,7,8,9,10,11,12,13,14,15,16,,,,,", buddy.createAvatarStr(true, 2, "9"));
	}

	@Test
	public void theNameListHoldsEverySlotInBase64() {
		// Slot 3's name is set to eleven characters.
		buddy.getContactItems().get(2).setNickName("Grandpa Joe");
		// A limit of -1 keeps trailing empty fields, so a trailing comma would give a seventeenth.
		String[] names = buddy.createNickNameStr(true, 2, "Ma").split(",", -1);
		// sixteen names, no comma after the last
		assertEquals(16, names.length);
		// The edited slot 2 takes the new name in place of "Mum".
		assertEquals("Ma", be(names[1]));
		assertEquals("Bob", be(names[15]));
		// a name longer than four characters goes as the slot's role name
		assertEquals(BuddyRole.getName(3, context), be(names[2]));
	}

	/** A name as the server sends it: Base64 of UTF-16LE. */
	private static String le(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(Charset.forName("UTF-16LE")));
	}

	/** A name as the app sends it: Base64 of UTF-16BE. */
	private static String be(String base64) {
		return new String(Base64.getDecoder().decode(base64), Charset.forName("UTF-16BE"));
	}
}
