package com.tornenex.tracker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.adapter.ChatCellAdapter;
import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.manager.DataBaseManager;
import com.tornenex.tracker.model.Chat;
import com.tornenex.tracker.utils.FileUtils;
import com.tornenex.tracker.utils.Utils;
import com.tornenex.tracker.view.MsgListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import standin.AppSocket;
import standin.ChatPackets;
import standin.Watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat with the watch (ChatsActivity) against the stand-in, which plays the watch's side. */
public class ChatTest extends StandInTest {
	private static final String USER = "13800138000";
	private static final String IMEI = "86742602123456";

	private ChatsActivity chat;
	private Watch watch;

	/** Logs in with a watch named Tom, waits for the socket login and opens the chat from the map. */
	private void openChat() {
		server.addAccount(USER, "123456");
		watch = server.addWatch(IMEI, "123456");
		watch.nickname = "Tom";
		server.follow(USER, IMEI, 1, true);
		Activity tracker = login(USER, "123456");
		// Waits until a type-108 packet has gone to one of USER's sessions.
		until("the socket login", () -> server.socket.sessions(USER).stream()
				.anyMatch(session -> session.sent.stream().anyMatch(packet -> AppSocket.type(packet) == 108)));
		// Real time, so the app's threads can act on that packet before the chat opens.
		pause(500);
		click(tracker, R.id.map_chat_btn);
		chat = (ChatsActivity) next();
	}

	/** Lets the app run for ms of real time. */
	private static void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		until("a pause", () -> System.currentTimeMillis() > end);
	}

	/** Waits for the next second: the app keys its chats by the second they were made. */
	private static void nextSecond() {
		// At x.300 s this waits 700 ms. Two chats made in the same second would share a key.
		pause(1000 - System.currentTimeMillis() % 1000);
	}

	private List<Chat> chats() {
		ChatCellAdapter adapter = adapter();
		List<Chat> chats = new ArrayList<Chat>();
		for (int i = 0; i < adapter.getCount(); i++) {
			chats.add((Chat) adapter.getItem(i));
		}
		return chats;
	}

	private ChatCellAdapter adapter() {
		MsgListView list = (MsgListView) chat.findViewById(R.id.list);
		// The list wraps the chat adapter, as a ListView does once it has header or footer views.
		return (ChatCellAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The bubble of the latest chat that matches. */
	private View row(Predicate<Chat> which) {
		List<Chat> chats = chats();
		// From the end, so the latest matching chat wins.
		for (int i = chats.size() - 1; i >= 0; i--) {
			if (which.test(chats.get(i))) {
				// Without a recycled view, getView builds the row as the adapter would draw it
				// now.
				return adapter().getView(i, null, (ListView) chat.findViewById(R.id.list));
			}
		}
		throw new AssertionError("no such chat");
	}

	private View text(String text) {
		return row(c -> c.type == 1 && text.equals(c.content.text));
	}

	private static boolean shows(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Records the state each chat broadcast carries: "SendChatInit 0"... */
	private List<String> sendBroadcasts() {
		// Synchronized, because the test reads the list while the app is still adding to it.
		final List<String> states = Collections.synchronizedList(new ArrayList<String>());
		final Context app = RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "SendChatInit", "SendChatIOSuccess", "SendChatSuccess", "SendChatOffline" }) {
			filter.addAction(GlobalAction.ActionCreator(app, action));
		}
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The action is the package name, one separator character, then the name. This
				// records, for example, "SendChatSuccess 2".
				states.add(intent.getAction().substring(app.getPackageName().length() + 1) + " "
						+ ((Chat) intent.getSerializableExtra("chat")).state);
			}
		}, filter);
		return states;
	}

	/** The packets of a type the app sent on the socket. */
	private List<byte[]> fromApp(int type) {
		List<byte[]> packets = new ArrayList<byte[]>();
		for (AppSocket.Session session : server.socket.sessions(USER)) {
			// A session's received packets are the ones the app sent.
			session.received.stream().filter(packet -> AppSocket.type(packet) == type).forEach(packets::add);
		}
		return packets;
	}

	@Test
	public void textAndEmojiGoFromSendingToSentToDeliveredAndWhenTheWatchIsOfflineFailAndCanBeResent() {
		openChat();
		List<String> states = sendBroadcasts();
		type(chat, R.id.et_content, "hello");
		click(chat, R.id.tv_send);
		until("delivered", () -> states.contains("SendChatSuccess 2"));
		// The full sequence, in this order and with nothing else.
		assertEquals(Arrays.asList("SendChatInit 0", "SendChatIOSuccess 2", "SendChatSuccess 2"), states);
		assertEquals("hello", watch.chats.get(0).text());
		View hello = text("hello");
		assertFalse(shows(hello, R.id.pb_sending) || shows(hello, R.id.iv_send_fail) || shows(hello, R.id.send_offline_iv));

		// A new second before each send keeps the new chat's key apart from the previous one.
		nextSecond();
		click(chat, R.id.btn_emoji);
		GridView emojis = AppHost.find(chat.findViewById(R.id.ll_facechoose), GridView.class);
		emojis.performItemClick(null, 3, 3);
		until("the emoji", () -> watch.chats.size() == 2);
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFF, 0x06, (byte) 0xE1 }, watch.chats.get(1).content);
		until("the emoji bubble", () -> chats().size() == 2);
		TextView emoji = (TextView) text("FFFFe106").findViewById(R.id.tv_chatcontent);
		assertEquals(1, ((Spanned) emoji.getText()).getSpans(0, 4, ImageSpan.class).length);

		nextSecond();
		watch.online = false;
		type(chat, R.id.et_content, "are you there");
		click(chat, R.id.tv_send);
		// A chat to an offline watch ends in state 5.
		until("offline", () -> states.contains("SendChatOffline 5"));
		String offline = chat.getString(R.string.offline_prompt, "Tom");
		until("the offline toast", () -> offline.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shows(text("are you there"), R.id.send_offline_iv));

		nextSecond();
		watch.online = true;
		text("are you there").findViewById(R.id.send_offline_iv).performClick();
		// Item 0 of the offline dialog resends.
		chooseInDialog(0);
		until("resent and delivered", () -> states.get(states.size() - 1).equals("SendChatSuccess 2")
				&& states.stream().filter(s -> s.startsWith("SendChatInit")).count() == 4);
		// The resend reuses the bubble rather than adding a second one.
		until("one bubble of it", () -> chats().stream().filter(c -> "are you there".equals(c.content.text)).count() == 1);
		assertFalse(shows(text("are you there"), R.id.send_offline_iv));
	}

	/** Holds a talk button for ms while the microphone records content; returns the file it made. */
	private File holdToTalk(int button, long ms, byte[] content) throws Exception {
		View talk = chat.findViewById(button);
		nextSecond();
		Date start = new Date();
		// The file is written at the path the app derives from the start second, so the recording
		// has that content. nextSecond() keeps this second and the app's the same.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		File file = new File(FileUtils.GetAmrAudioPath(chat, USER + IMEI + Utils.sdf_yMdHms_nocommond.format(start)));
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();
		Thread.sleep(ms);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		// Lets the app finish the release before the file is returned.
		pause(700);
		return file;
	}

	@Test
	public void holdingToTalkForASecondSendsTheRecordingAndAShorterHoldIsRefused() throws Exception {
		openChat();
		click(chat, R.id.iv_talk_voice);
		assertTrue(chat.findViewById(R.id.chat_record_area_ll).isShown());

		byte[] one = ChatPackets.amr(1);
		// 1100 ms is just over the one second a recording needs.
		holdToTalk(R.id.record_individual_btn, 1100, one);
		until("the voice", () -> fromApp(101).size() == 1);
		byte[] packet = fromApp(101).get(0);
		// Byte 8 is 0 for a single recipient and 1 for the group; the recording follows from byte
		// 16.
		assertEquals(0, packet[8]);
		assertArrayEquals(one, Arrays.copyOfRange(packet, 16, packet.length));

		byte[] group = ChatPackets.amr(2);
		holdToTalk(R.id.record_group_btn, 1100, group);
		until("the group voice", () -> fromApp(101).size() == 2);
		assertEquals(1, fromApp(101).get(1)[8]);
		assertArrayEquals(group, watch.chats.get(1).content);
		until("two voice bubbles", () -> chats().stream().filter(c -> c.type == 2 && c.state == 2).count() == 2);

		// A hold of 0 ms is refused, its file is deleted and nothing is sent.
		File tooShort = holdToTalk(R.id.record_individual_btn, 0, one);
		untilToast(R.string.short_recording_time);
		assertFalse(tooShort.exists());
		// Time for a late send to show up, had one been made.
		pause(300);
		assertEquals(2, fromApp(101).size());
	}

	@Test
	public void voiceAndPhotoAskedOfTheWatchArriveInSegmentsAndTheVoicePlays() throws Exception {
		openChat();
		byte[] recording = ChatPackets.amr(3);
		byte[] photo = ChatPackets.jpeg();
		watch.data.put("recording", recording);
		watch.data.put("photo", photo);
		// Every clip reports 3000 ms, which the chat shows as 3 seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

		click(chat, R.id.chat_more_iv);
		click(chat, R.id.ib_get_voice);
		until("the voice", () -> chats().stream().anyMatch(c -> c.type == 2 && c.direction == 2 && c.state == 4));
		// One request of type 103 went to the watch.
		assertEquals(1, fromApp(103).size());
		Chat voice = chats().get(chats().size() - 1);
		assertArrayEquals(recording, Files.readAllBytes(new File(voice.content.voicePath).toPath()));
		assertEquals(3, voice.content.voiceDuration);
		until("the button back", () -> ((TextView) chat.findViewById(R.id.ib_get_voice)).getText()
				.equals(chat.getString(R.string.get_voice)));

		View bubble = row(c -> c.type == 2 && c.direction == 2);
		assertTrue(shows(bubble, R.id.iv_unread));
		bubble.findViewById(R.id.iv_voice).performClick();
		assertTrue(((AnimationDrawable) ((ImageView) bubble.findViewById(R.id.iv_voice)).getDrawable()).isRunning());
		// Playing clears the unread mark.
		assertFalse(shows(bubble, R.id.iv_unread));

		nextSecond();
		click(chat, R.id.ib_get_image);
		until("the photo", () -> chats().stream().anyMatch(c -> c.type == 3 && c.state == 4));
		Chat image = chats().get(chats().size() - 1);
		assertArrayEquals(photo, Files.readAllBytes(new File(image.content.imagePath).toPath()));
		assertTrue(shows(row(c -> c.type == 3), R.id.fl_pic));
		until("the button back", () -> ((TextView) chat.findViewById(R.id.ib_get_image)).getText()
				.equals(chat.getString(R.string.get_photo_title)));
	}

	@Test
	public void aTappedPhotoShowsFullScreenAndIsSavedToThePhone() throws Exception {
		openChat();
		byte[] photo = ChatPackets.jpeg();
		ChatPackets.sendPhoto(server, IMEI, photo);
		until("the photo", () -> chats().stream().anyMatch(c -> c.type == 3 && c.state == 4));

		row(c -> c.type == 3).findViewById(R.id.iv_cover).performClick();
		Activity viewer = next();
		assertEquals(ChatsPhotoActivity.class, viewer.getClass());
		ImageView image = (ImageView) viewer.findViewById(R.id.image);
		assertTrue(image.getDrawable() != null);

		// Mounted storage and an existing DCIM folder give the save a place to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		image.performLongClick();
		Activity save = next();
		assertEquals(SelectPicPopActivity.class, save.getClass());
		click(save, R.id.btn_take_photo);
		untilToast(R.string.save_image_succ);
		assertTrue(save.isFinishing());
		// The copy keeps the chat picture's file name.
		File saved = new File(dcim, new File(chats().get(chats().size() - 1).content.imagePath).getName());
		assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void olderMessagesComeOnPullDownAndMessagesAreCopiedDeletedOrAllDeleted() {
		server.addAccount(USER, "123456");
		server.addWatch(IMEI, "123456");
		server.follow(USER, IMEI, 1, true);
		Activity tracker = login(USER, "123456");
		long hourAgo = System.currentTimeMillis() - 3600 * 1000;
		// 25 chats one minute apart. The first page holds 20, "message 5" to "message 24".
		for (int i = 0; i < 25; i++) {
			Date date = new Date(hourAgo + i * 60 * 1000);
			DataBaseManager.getInstance().AddChat(new Chat(tracker, IMEI, 1, 1, date, 1, 2, "", 0, 0,
					"message " + i, date));
		}
		click(tracker, R.id.map_chat_btn);
		chat = (ChatsActivity) next();
		assertEquals(20, chats().size());
		assertEquals("message 5", chats().get(0).content.text);

		pullDown();
		assertEquals(25, chats().size());
		assertEquals("message 0", chats().get(0).content.text);
		pullDown();
		// A pull with nothing older left only brings the toast.
		untilToast(R.string.no_more_records);

		text("message 24").findViewById(R.id.tv_chatcontent).performLongClick();
		chooseInDialog(0);
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("message 24", clipboard.getText().toString());

		text("message 24").findViewById(R.id.tv_chatcontent).performLongClick();
		// Item 1 deletes, once confirmed.
		chooseInDialog(1);
		clickDialog(R.id.dialog_notice_one_btn_left);
		assertEquals(24, chats().size());
		assertEquals(24, DataBaseManager.getInstance().GetChatsList(USER, IMEI, 0, 100).size());

		click(chat, R.id.iv_del);
		clickDialog(R.id.dialog_notice_one_btn_left);
		assertEquals(0, chats().size());
		assertEquals(0, DataBaseManager.getInstance().GetChatsList(USER, IMEI, 0, 100).size());
		// With no chats left the delete-all button is hidden.
		assertEquals(View.GONE, chat.findViewById(R.id.iv_del).getVisibility());
	}

	private void chooseInDialog(int item) {
		// The first idle lets the dialog show; the last one runs the click.
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)
				.performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the list down to its top, then pulls it down once more. */
	private void pullDown() {
		MsgListView list = (MsgListView) chat.findViewById(R.id.list);
		// At most 20 drags reach the top, and the last drag pulls past it.
		for (int i = 0; i < 20 && list.getFirstVisiblePosition() > 0; i++) {
			drag(list);
		}
		drag(list);
	}

	private static void drag(View list) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// 16 moves from y 30 to 330 in steps of 20, each stamped y ms after the down; the finger
		// lifts at 400 ms.
		for (int y = 30; y <= 330; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 100, 330, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aVoiceArrivingInTheBackgroundIsNotifiedAndTheNotificationOpensTheChat() {
		openChat();
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				chat.getPackageName(), android.os.Process.myPid(), null);
		// A cached process makes the app look as if it were in the background, so an arriving
		// voice is notified.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(activities).setProcesses(Collections.singletonList(process));

		ChatPackets.sendVoice(server, IMEI, ChatPackets.amr(1));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		until("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(chat.getString(R.string.receive_a_chat_of_voice, "Tom"),
				shadowOf(notification).getContentText().toString());

		// The notification opens TrackerActivity, which then opens the chat.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(TrackerActivity.class.getName(), tap.getComponent().getClassName());
		open(tap);
		Activity opened = next();
		assertEquals(ChatsActivity.class, opened.getClass());
		chat = (ChatsActivity) opened;
		assertTrue(chats().stream().anyMatch(c -> c.type == 2 && c.direction == 2 && c.state == 4));
	}
}
