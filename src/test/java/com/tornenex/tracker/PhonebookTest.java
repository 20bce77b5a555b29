package com.tornenex.tracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.ecogallery.EcoGallery;
import com.tornenex.tracker.swipemenulistview.SwipeMenuLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PhonebookRequests;
import standin.Request;
import standin.TrackerServer;
import standin.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch's phonebook (NewContactActivity, EditContactPeopleActivity, InviteActivity) against
 * the stand-in: the admin (father, slot 1) and a member (mother, slot 2) follow the watch, which
 * has another contact in slot 7.
 */
public class PhonebookTest extends StandInTest {

	/**
	 * ADMIN follows the watch in slot 1 as its admin and MEMBER follows it in slot 2. CONTACT is
	 * the number stored in slot 7.
	 */
	private static final String ADMIN = "13800000001";
	private static final String MEMBER = "13800000002";
	private static final String IMEI = "35000000000001";
	private static final String CONTACT = "02012345678";

	/** The phonebook requests the app sent, by php name, once record() is called. */
	private final List<String> sent = new ArrayList<String>();

	/** Logs user in with the family above and opens the phonebook. */
	private Activity contacts(String user) {
		// Slot n of the watch is phonebook[n - 1], so phonebook[1] is the mother's slot 2 and
		// phonebook[6] is slot 7. Everything must be on the server before the login and the list's
		// first fetch.
		server.addAccount(ADMIN, "123456");
		server.addAccount(MEMBER, "123456");
		server.addWatch(IMEI, "123456");
		server.follow(ADMIN, IMEI, 1, true);
		server.follow(MEMBER, IMEI, 2, false);
		Watch watch = server.watch(IMEI);
		// The short number shows after the number, as "(22)". The name replaces the slot's own
		// label, "Mother".
		watch.phonebook[1].shortNumber = "22";
		watch.phonebook[1].name = "Mum";
		watch.phonebook[6].number = CONTACT;
		login(user, "123456");
		Activity list = open(NewContactActivity.class);
		// The list is only read once its phonebook reply has arrived.
		untilReplied();
		return list;
	}

	@Test
	public void theListShowsMyRowTheFamilyAndTheOtherContacts() {
		Activity list = contacts(ADMIN);
		// This is how the admin sees the rows. Row 0 is the user's own row. Rows 1 and 2 show
		// phonebook[1] and [2]. Row 6 heads the other contacts, and row 7 shows phonebook[6].
		String me = text(row(list, 0));
		assertTrue(me, me.contains("Father") && me.contains(ADMIN) && me.contains(list.getString(R.string.fragment_left_tv_admin)));
		assertEquals("Mum\n" + MEMBER + "(22)\n", text(row(list, 1)));
		assertEquals("Grandfather\n" + list.getString(R.string.add_member) + "\n", text(row(list, 2)));
		assertTrue(text(row(list, 6)).startsWith(list.getString(R.string.other_contacter)));
		assertEquals("Elder brother\n" + CONTACT + "\n", text(row(list, 7)));
	}

	@Test
	public void addAFamilyMemberToAnEmptySlot() {
		Activity list = contacts(ADMIN);
		// Only a registered account that does not follow the watch yet can be invited. 13800000009
		// has no account and gets the notice. MEMBER already follows the watch and is refused.
		// This account succeeds.
		server.addAccount("13800000003", "123456");
		Intent started = tap(list, 2);
		assertEquals(InviteActivity.class.getName(), started.getComponent().getClassName());
		Activity invite = open(started);

		invite(invite, "13800000009");
		until("the notice", () -> dialogText().contains(invite.getString(R.string.invite_unregister_account_notice, "13800000009")));
		clickDialog(R.id.dialog_notice_one_btn);
		invite(invite, MEMBER);
		untilToast(invite.getString(R.string.invite_member_failed_already, invite.getString(R.string.device_type)));

		invite(invite, "13800000003");
		// The invite screen was started for a result, and the list only updates once giveBack
		// hands that result over.
		giveBack(list, started, invite);
		assertNotNull(server.followOf("13800000003", IMEI));
		assertEquals("13800000003", server.watch(IMEI).phonebook[2].number);
		assertEquals("Grandfather\n13800000003\n", text(row(list, 2)));
	}

	@Test
	public void editingAContactSavesOnlyWhatChangedStepByStep() {
		Activity list = contacts(ADMIN);
		// From here on every phonebook request is noted, so the list's opening requests are not in
		// sent.
		record();
		Intent started = tap(list, 1);
		Activity edit = open(started);
		// A family member's number is their account, so it cannot be edited here.
		assertFalse(edit.findViewById(R.id.et_cel_lphone).isEnabled());
		type(edit, R.id.et_name, "Ma");
		type(edit, R.id.et_phone, "66");
		click(edit, R.id.baby_info_iv_avatar);
		EcoGallery gallery = (EcoGallery) edit.findViewById(R.id.choose_avatar_gallery);
		// The gallery opens at position 1. A 300 px drag moves it to 3, and position 3 is saved as
		// avatar "4".
		assertEquals(1, gallery.getSelectedItemPosition());
		drag(gallery, 300);
		assertEquals(3, gallery.getSelectedItemPosition());
		click(edit, R.id.tv_hide);
		click(edit, R.id.ensure_btn);
		giveBack(list, started, edit);
		// Name and avatar go in pbextsetting and the short number in pbshortsetting, in that
		// order. The number did not change, so no pbsetting is sent.
		assertEquals(Arrays.asList("pbextsetting", "pbshortsetting"), sent);
		Watch.Contact mother = server.watch(IMEI).phonebook[1];
		assertEquals(Arrays.asList(MEMBER, "66", "4", "Ma"), Arrays.asList(mother.number, mother.shortNumber, mother.avatar, mother.name));
		assertEquals("Ma\n" + MEMBER + "(66)\n", text(row(list, 1)));

		sent.clear();
		started = tap(list, 7);
		edit = open(started);
		// An other contact has no short number, and its number field can be edited.
		assertEquals(View.GONE, edit.findViewById(R.id.short_num_rl).getVisibility());
		type(edit, R.id.et_cel_lphone, "02087654321");
		click(edit, R.id.ensure_btn);
		giveBack(list, started, edit);
		assertEquals(Arrays.asList("pbsetting"), sent);
		assertEquals("02087654321", server.watch(IMEI).phonebook[6].number);
		assertEquals("Elder brother\n02087654321\n", text(row(list, 7)));
	}

	@Test
	public void makeAnotherMemberTheAdmin() {
		Activity list = contacts(ADMIN);
		Intent started = tap(list, 1);
		Activity edit = open(started);
		click(edit, R.id.upto_admin_btn);
		assertTrue(dialogText().contains(edit.getString(R.string.upto_admin_notice, "Mum")));
		clickDialog(R.id.dialog_notice_one_btn_left);
		untilToast(edit.getString(R.string.change_admin_succ));
		giveBack(list, started, edit);
		// Wait for the list's reply before reading its rows.
		untilReplied();
		assertTrue(server.followOf(MEMBER, IMEI).admin);
		assertFalse(server.followOf(ADMIN, IMEI).admin);
		assertTrue(text(row(list, 1)).startsWith("Mum" + list.getString(R.string.fragment_left_tv_admin)));
		// Unsubscribe is offered on the user's own row only while that user is the admin.
		assertFalse(text(row(list, 0)).contains(list.getString(R.string.unsubscribe_string)));
	}

	@Test
	public void theSwipeMenuClearsAShortNumberAndDeletesAMemberOrAContact() {
		Activity list = contacts(ADMIN);
		// On a row with a short number, menu button 0 clears it without asking. Once it is
		// cleared, the same button deletes the member after a confirmation.
		menu(list, 1, 0);
		until("the short number cleared", () -> text(row(list, 1)).equals("Mum\n" + MEMBER + "\n"));
		assertEquals("", server.watch(IMEI).phonebook[1].shortNumber);

		menu(list, 1, 0);
		assertTrue(dialogText().contains(list.getString(R.string.fla_tv_del, MEMBER)));
		clickDialog(R.id.dialog_notice_one_btn_left);
		// A freed family slot goes back to its own label, here "Mother".
		until("the member deleted", () -> text(row(list, 1)).equals("Mother\n" + list.getString(R.string.add_member) + "\n"));
		assertNull(server.followOf(MEMBER, IMEI));
		assertEquals("", server.watch(IMEI).phonebook[1].number);

		// An other contact is deleted without a dialog.
		menu(list, 7, 0);
		until("the contact deleted", () -> text(row(list, 7)).equals("Elder brother\n" + list.getString(R.string.add_member) + "\n"));
		assertEquals("", server.watch(IMEI).phonebook[6].number);
	}

	@Test
	public void unsubscribingTheLastWatchGoesToTheSubscribeScreen() {
		Activity list = contacts(ADMIN);
		// This is the only watch followed, so unsubscribing leaves for the subscribe screen and
		// finishes the list.
		press(row(list, 0).findViewById(R.id.family_tv_unsubscribe));
		assertTrue(dialogText().contains(list.getString(R.string.unsubscribe_message)));
		clickDialog(R.id.dialog_notice_one_btn_left);
		assertEquals(SubscribeActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertNull(server.followOf(ADMIN, IMEI));
		assertTrue(list.isFinishing());
	}

	@Test
	public void aMemberWhoIsNotTheAdminIsRefused() {
		Activity list = contacts(MEMBER);
		View me = row(list, 0);
		assertTrue(text(me).startsWith("Mum\n"));
		assertEquals(View.GONE, me.findViewById(R.id.family_tv_unsubscribe).getVisibility());
		// A member sees an empty slot as no_member rather than add_member.
		assertEquals("Grandfather\n" + list.getString(R.string.no_member) + "\n", text(row(list, 2)));
		press(me.findViewById(R.id.family_iv_admin));
		untilToast(R.string.not_admin);
		for (int position : new int[] { 1, 2, 7 }) {
			// The toast is cleared so that untilToast waits for this row's toast, not the one
			// before.
			ShadowToast.reset();
			tapRow(list, position);
			untilToast(R.string.not_admin);
			assertFalse(swipe(list, position).isOpen());
		}
		// None of the refused taps may have started a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---- helpers ------------------------------------------------------------------------------

	/** Types a number on the invite screen, taps add and confirms it. */
	private static void invite(Activity invite, String number) {
		type(invite, R.id.invite_vf1_et, number);
		click(invite, R.id.invite_vf1_btn);
		// The confirmation shows the number with the +86 prefix.
		assertTrue(dialogText().contains("+86 " + number));
		clickDialog(R.id.dialog_notice_one_btn_left);
	}

	/** Waits until the screen started for a result closes, and hands its result to the list. */
	private static void giveBack(Activity list, Intent started, Activity screen) {
		// The result is handed to the list by hand. The looper then runs so that the list acts on
		// it before the test reads the list.
		until("the screen closes", screen::isFinishing);
		shadowOf(list).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Re-installs the stand-in's phonebook requests so that each one is noted in sent. */
	private void record() {
		// Each request name is appended to sent before the installed handler answers, so sent
		// keeps the order in which requests arrived.
		new PhonebookRequests().install(new TrackerServer() {
			@Override
			public void on(String name, Request handler) {
				server.on(name, call -> {
					sent.add(name);
					return handler.answer(call);
				});
			}
		});
	}

	/** The list row at position, laid out. */
	private static SwipeMenuLayout row(Activity list, int position) {
		// A ListView creates row views only when laid out. The 2000 px height must hold every row
		// a test reads, or getChildAt returns null for that row.
		ListView view = (ListView) list.findViewById(R.id.family_listview);
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 2000);
		// The child index is the adapter position less the first visible position.
		return (SwipeMenuLayout) view.getChildAt(position - view.getFirstVisiblePosition());
	}

	/** Taps a row; returns the screen it starts. */
	private static Intent tap(Activity list, int position) {
		tapRow(list, position);
		return nextIntent();
	}

	private static void tapRow(Activity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.family_listview);
		// The position is passed as the item id too.
		view.performItemClick(row(list, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes a row to the left, as a finger does, and returns it. */
	private static SwipeMenuLayout swipe(Activity list, int position) {
		SwipeMenuLayout row = row(list, position);
		// The finger goes down at x 450, makes ten moves of 35 px every 30 ms to end at x 100, and
		// lifts at 330 ms. One second of looper time lets the menu finish opening.
		int y = row.getTop() + row.getHeight() / 2;
		long time = SystemClock.uptimeMillis();
		ListView view = (ListView) list.findViewById(R.id.family_listview);
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 450, y, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 30, MotionEvent.ACTION_MOVE, 450 - step * 35, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 330, MotionEvent.ACTION_UP, 100, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		return row;
	}

	/** Swipes a row open and taps the index-th button of its menu. */
	private static void menu(Activity list, int position, int index) {
		SwipeMenuLayout row = swipe(list, position);
		assertTrue(row.isOpen());
		// The menu's buttons are its children in order, from index 0.
		press(((ViewGroup) row.getMenuView()).getChildAt(index));
	}

	/** Drags the gallery dx pixels to the left and lets it settle. */
	private static void drag(View gallery, int dx) {
		// There are ten moves of dx / 10 each, 100 ms apart, and the up comes at 300 - dx. step *
		// dx is multiplied before the division, so the tenth move reaches dx exactly; with dx 300
		// the finger ends at x 0. Two seconds of looper time let the gallery settle.
		int y = gallery.getHeight() / 2;
		long time = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int step = 1; step <= 10; step++) {
			gallery.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 100, MotionEvent.ACTION_MOVE, 300 - step * dx / 10, y, 0));
		}
		gallery.dispatchTouchEvent(MotionEvent.obtain(time, time + 1100, MotionEvent.ACTION_UP, 300 - dx, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
	}

	private static void press(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void untilToast(String text) {
		// This version takes formatted messages, which the base class's resource-id version cannot
		// build.
		until("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The text a row's own view shows (not its menu), one line per text view. */
	private static String text(View row) {
		// Only the content view is read, so menu buttons never appear in the text.
		return AppHost.texts(((SwipeMenuLayout) row).getContentView());
	}
}
