package com.tornenex.tracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.common.io.BaseEncoding;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tornenex.c01tracker.R;
import com.tornenex.tracker.utils.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import standin.Follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a watch: scanner, binding code, watch number, role and nickname, subscribe, child profile. */
public class BindTest extends StandInTest {

	private static final String USER = "13800138000";
	private static final String OTHER = "13900139000";
	private static final String IMEI = "86742602345678";
	/**
	 * An int, because bindingCode() packs it into four bytes.
	 */
	private static final int DEVICE_PASSWORD = 654321;

	@Test
	public void scanningTheWatchsCodeBindsItWithTheUserAsAdmin() throws Exception {
		server.addAccount(USER, "123456");
		server.addWatch(IMEI, String.valueOf(DEVICE_PASSWORD));
		click(login(USER, "123456"), R.id.syc_qr);
		Activity capture = next();
		assertEquals(CaptureActivity.class, capture.getClass());

		Camera camera = startCamera(capture);
		// A frame without a code must pass silently. Only the QR code with an address brings the
		// wrong-code toast.
		shadowOf(camera).invokePreviewCallback(frame(null));
		shadowOf(camera).invokePreviewCallback(frame("http://example.com/"));
		untilToast(R.string.wrong_binding_code);
		shadowOf(camera).invokePreviewCallback(frame(bindingCode(IMEI, DEVICE_PASSWORD)));
		Intent number = nextIntent();
		assertEquals(IMEI, number.getStringExtra("imei"));
		assertEquals(String.valueOf(DEVICE_PASSWORD), number.getStringExtra("password"));
		// The default is true, so this proves the extra was set to false.
		assertFalse(number.getBooleanExtra("numberchange", true));

		Activity info = subscribe(open(number), 1, "Tom");
		assertEquals(BuddyInfoActivity.class, info.getClass());
		Follow follow = server.followOf(USER, IMEI);
		assertTrue(follow.admin);
		// Role tile 1 is stored as role 2 on the server.
		assertEquals(2, follow.role);
		assertEquals("Tom", server.watch(IMEI).nickname);
		// The title and IMEI show only after the profile reply.
		untilReplied();
		assertEquals("Tom", text(info, R.id.baby_info_title));
		assertEquals(IMEI, text(info, R.id.baby_info_iv_imei));

		// confirm gives the unset profile its defaults, then opens the main screen
		click(info, R.id.baby_info_btn_sure);
		assertEquals(TrackerActivity.class.getName(), nextIntent().getComponent().getClassName());
		// Confirming fills the unset profile with height 60 and weight 20.
		assertEquals(60, server.watch(IMEI).profile.getInt("SH"));
		assertEquals(20, server.watch(IMEI).profile.getInt("SW"));
	}

	@Test
	public void aTypedCodeIsCheckedHereAndItsPasswordByTheServer() {
		server.addAccount(USER, "123456");
		server.addWatch(IMEI, "111111");
		click(login(USER, "123456"), R.id.syc_qr);
		Activity capture = next();
		click(capture, R.id.binding_notice_tv);
		Activity typing = next();
		assertEquals(BindingCodeActivity.class, typing.getClass());

		type(typing, R.id.et_binding_code, "NOTACODE");
		click(typing, R.id.ensure_button);
		untilToast(R.string.wrong_binding_code);
		// Lower case is accepted as well.
		type(typing, R.id.et_binding_code, bindingCode(IMEI, DEVICE_PASSWORD).toLowerCase());
		click(typing, R.id.ensure_button);
		Intent number = nextIntent();
		assertEquals(IMEI, number.getStringExtra("imei"));
		assertEquals(String.valueOf(DEVICE_PASSWORD), number.getStringExtra("password"));

		// the watch's password is another one: refused (229)
		Activity role = subscribe(open(number), 0, "Tom");
		assertEquals(RoleSetActivity.class, role.getClass());
		untilToast(R.string.binding_code_fail);
		assertNull(server.followOf(USER, IMEI));
	}

	@Test
	public void aSecondFollowerIsNoAdminAndCannotFollowTwice() throws Exception {
		server.addAccount(OTHER, "123456");
		server.addWatch(IMEI, String.valueOf(DEVICE_PASSWORD));
		// OTHER already follows as admin, so USER joins as a plain follower, and the nickname
		// "Kid" leaves "Amy" in place.
		server.follow(OTHER, IMEI, 1, true);
		server.watch(IMEI).nickname = "Amy";
		server.addAccount(USER, "123456");
		click(login(USER, "123456"), R.id.syc_qr);
		Activity info = subscribe(scan(next()), 3, "Kid");
		assertFalse(server.followOf(USER, IMEI).admin);
		assertEquals("Amy", server.watch(IMEI).nickname);
		untilReplied();
		click(info, R.id.baby_info_rl_nickname);
		// Only the admin may rename the watch.
		untilToast(R.string.not_admin);
		click(info, R.id.baby_info_btn_sure);
		assertEquals(TrackerActivity.class.getName(), nextIntent().getComponent().getClassName());
		// A plain follower's confirm leaves the profile without defaults.
		assertFalse(server.watch(IMEI).profile.has("SH"));

		// the same watch again: "already following" (238)
		Activity role = subscribe(scan(open(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
				.putExtra("watchType", 2))), 3, "Kid");
		assertEquals(RoleSetActivity.class, role.getClass());
		String already = role.getString(R.string.had_follow, role.getString(R.string.device_type));
		until("already following", () -> already.equals(ShadowToast.getTextOfLatestToast()));
		// The refused second follow adds no follower.
		assertEquals(2, server.followers(IMEI).size());
	}

	@Test
	public void theAdminEditsTheChildsProfile() throws Exception {
		server.addAccount(USER, "123456");
		server.addWatch(IMEI, "123456");
		server.follow(USER, IMEI, 1, true);
		tryLogin(USER, "123456");
		nextOf(TrackerActivity.class);
		Activity info = open(BuddyInfoActivity.class);
		// the phonebook's reply may close the dialog first: the profile is in once its nickname shows
		until("the profile", () -> info.getString(R.string.baby).equals(text(info, R.id.baby_info_tv_nickname)));

		click(info, R.id.baby_info_rl_nickname);
		// Five characters are one too many; see BindingCodeTest for the length limit.
		type(ShadowDialog.getLatestDialog(), "Bobby");
		untilToast(R.string.error_enter_nickname_length_prompt_string);
		type(ShadowDialog.getLatestDialog(), "Bob");
		until("the new nickname", () -> "Bob".equals(text(info, R.id.baby_info_tv_nickname)));
		assertEquals("Bob", server.watch(IMEI).nickname);

		click(info, R.id.baby_info_rl_height);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// The girl button stores SS 2.
		dialog.findViewById(R.id.sex_girl).performClick();
		// Progress 60 shows as "120 cm" and stores SH 120; progress 15 stores SW 25.
		drag((SeekBar) dialog.findViewById(R.id.hight_seekbar), 60);
		drag((SeekBar) dialog.findViewById(R.id.wight_seekbar), 15);
		dialog.findViewById(R.id.ib_sure).performClick();
		until("the new height", () -> "120 cm".equals(text(info, R.id.baby_info_tv_height)));
		assertEquals(2, server.watch(IMEI).profile.getInt("SS"));
		assertEquals(120, server.watch(IMEI).profile.getInt("SH"));
		assertEquals(25, server.watch(IMEI).profile.getInt("SW"));

		// a picture from the album, cropped, is sent as the avatar
		click(info, R.id.baby_info_iv_avatar);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.items);
		// Position 1 of the menu is the album, which starts an ACTION_PICK.
		items.performItemClick(null, 1, 2);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		// A real JPEG file, so the picked URI points to a picture that can be read.
		Bitmap photo = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries the cropped picture as the "data" extra.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		untilReplied();
		String avatar = server.watch(IMEI).profile.getString("AV");
		// The server keeps uploads under "/" plus the name stored in AV.
		assertNotNull(server.files.get("/" + avatar));

		// the profile now names an avatar: opening it again downloads the picture
		open(BuddyInfoActivity.class);
		File downloaded = new File(FileUtils.getAvatarDir(RuntimeEnvironment.getApplication()) + avatar);
		until("the avatar download", downloaded::exists);
	}

	@Test
	public void watchTypeSelectionAndTheWayBack() {
		server.addAccount(USER, "123456");
		login(USER, "123456");
		click(open(WatchTypeSelectActivity.class), R.id.normal_watch_rl);
		Intent number = nextIntent();
		assertEquals(BuddyPhoneActivity.class.getName(), number.getComponent().getClassName());
		// The normal watch goes straight to the number screen with watchType 1; the touch watch
		// goes to the scanner with 2.
		assertEquals(1, number.getIntExtra("watchType", 0));
		click(open(WatchTypeSelectActivity.class), R.id.touch_watch_rl);
		assertEquals(2, nextOf(CaptureActivity.class).getIntExtra("watchType", 0));

		// back, with no watch yet, leads to the "add a watch" screen
		click(open(WatchTypeSelectActivity.class), R.id.back_btn);
		nextOf(SubscribeActivity.class);
		click(open(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("watchType", 2)),
				R.id.qrcode_capture_back_button);
		nextOf(SubscribeActivity.class);
		click(open(BindingCodeActivity.class), R.id.back_button);
		nextOf(SubscribeActivity.class);

		// The number screen's back button depends on the extras. With watchType 2 it goes to the
		// scanner, and with isFromBindingCode to the typing screen. With watchType 1 it goes to
		// type selection. The role screen goes back to the number screen, keeping the IMEI.
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), BuddyPhoneActivity.class).putExtra("watchType", 2)
				.putExtra("imei", IMEI).putExtra("password", "123456");
		click(open(bind), R.id.telephone_back);
		nextOf(CaptureActivity.class);
		click(open(new Intent(bind).putExtra("isFromBindingCode", true)), R.id.telephone_back);
		nextOf(BindingCodeActivity.class);
		click(open(new Intent(bind).putExtra("watchType", 1)), R.id.telephone_back);
		nextOf(WatchTypeSelectActivity.class);
		click(open(new Intent(bind).setClass(RuntimeEnvironment.getApplication(), RoleSetActivity.class)),
				R.id.subscribe_back);
		assertEquals(IMEI, nextOf(BuddyPhoneActivity.class).getStringExtra("imei"));
	}

	// ---- the user's steps ---------------------------------------------------------------------

	/** Shows the camera's preview surface, as the system does, and returns the camera it opened. */
	private static Camera startCamera(Activity capture) {
		// The surface is never created here on its own, so each callback gets surfaceCreated(), as
		// the system would call it.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(
				capture.findViewById(R.id.mo_scanner_preview_view))).getFakeSurfaceHolder();
		// Copied first, so a callback that changes the holder's callback list cannot upset the
		// loop.
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
		}
		// Reads the private field mCamera; renaming it breaks these tests.
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		return camera;
	}

	/** Scans the watch's code on the scanner and opens the watch number screen it leads to. */
	private static Activity scan(Activity capture) throws Exception {
		shadowOf(startCamera(capture)).invokePreviewCallback(frame(bindingCode(IMEI, DEVICE_PASSWORD)));
		return next();
	}

	/**
	 * From the watch number screen: OK, picks the role tile at position (0 father ... 5 grandma),
	 * goes on, types the nickname and subscribes; returns the screen that shows next (BuddyInfo
	 * once subscribed), or the role screen when the subscribe is refused.
	 */
	private static Activity subscribe(Activity number, int position, String nickname) {
		click(number, R.id.ensure_button);
		Activity role = next();
		GridView roles = (GridView) role.findViewById(R.id.family_gridview);
		roles.performItemClick(roles.getChildAt(position), position, position);
		click(role, R.id.family_next_btn);
		type(role, R.id.et_nickname, nickname);
		// The toast count is taken before the tap. A new toast (refusal) or the screen finishing
		// ends the wait.
		int toasts = ShadowToast.shownToastCount();
		click(role, R.id.subscribe_button);
		until("the subscribe reply", () -> ShadowToast.shownToastCount() > toasts || role.isFinishing());
		return role.isFinishing() ? next() : role;
	}

	/** Types into the nickname dialog and confirms. */
	private static void type(android.app.Dialog dialog, String text) {
		((TextView) dialog.findViewById(R.id.dialog_notice_one_et)).setText(text);
		dialog.findViewById(R.id.dialog_notice_one_btn_left).performClick();
		// Runs the work the confirm posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves a seek bar as a finger would. */
	private static void drag(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// setProgress() reports the change as not from the user. This call reports it with
		// fromUser true, as a finger would.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
	}

	private static Intent nextOf(Class<? extends Activity> type) {
		Intent next = nextIntent();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	// ---- the watch's code ---------------------------------------------------------------------

	/**
	 * The binding code of a watch: Base32 of 4 BCD bytes whose last 6 digits end the IMEI, then the
	 * device password as a little-endian int.
	 */
	static String bindingCode(String imei, int password) {
		byte[] code = new byte[8];
		// For "86742602345678" this is "00345678". The IMEI needs at least 14 characters, and any
		// digits past the 14th are left out.
		String digits = "00" + imei.substring(8);
		for (int i = 0; i < 4; i++) {
			// Two digits to a byte, the first in the high nibble: '3','4' give 0x34, so the bytes
			// are 00 34 56 78.
			code[i] = (byte) ((digits.charAt(2 * i) - '0') << 4 | (digits.charAt(2 * i + 1) - '0'));
		}
		// Bytes 4-7 hold the password, low byte first.
		ByteBuffer.wrap(code, 4, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(password);
		// 8 bytes are 64 bits, which takes 13 Base32 characters without padding.
		return BaseEncoding.base32().omitPadding().encode(code);
	}

	/** A 640x480 NV21 preview frame (the camera's default) showing a QR code of text, or nothing. */
	private static byte[] frame(String text) throws Exception {
		int width = 640, height = 480;
		// NV21 is a full Y plane (640*480) and then interleaved V/U at a quarter of it each:
		// 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// Luma 200 gives a light grey background. Chroma 128 adds no colour.
		Arrays.fill(frame, (byte) 200);
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		if (text != null) {
			// The 300x300 matrix starts at x 170 and y 90, which centres it: (640-300)/2 and
			// (480-300)/2.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						// Only the Y plane is written; a dark module has luma 20.
						frame[(y + 90) * width + x + 170] = 20;
					}
				}
			}
		}
		return frame;
	}
}
