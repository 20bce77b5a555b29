package com.tornenex.tracker.socket;

import android.content.Context;

import com.tornenex.tracker.config.Constants;
import com.tornenex.tracker.model.Chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chat packets IODataPackage builds (text, emoji, voice) and the reassembly of the voice and
 * photo segments a watch sends (IOReceiveSegmentObject).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPacketTest {
	private static final String IMEI = "86742602123456";
	/**
	 * The IMEI in BCD, two digits to a byte: 14 digits in 7 bytes.
	 */
	private static final byte[] IMEI_BCD = { (byte) 0x86, 0x74, 0x26, 0x02, 0x12, 0x34, 0x56 };

	@Test
	public void everyEmojiIsSentAsItsFourByteCode() {
		for (int code : Constants.emojiCodes) {
			// The text ChatsActivity.onCorpusSelected sends for an emoji.
			String text = "FFFF" + Integer.toHexString(code);
			byte[] packet = IODataPackage.IOWriteTextPackage.ComposePackage((short) 1, IMEI, text).GetPackageBytes();
			// 19 = 8 header bytes + 7 of IMEI + the 4 code bytes.
			assertEquals(text, 19, packet.length);
			// FF FF, then the code low byte first: 0x1234 would give FF FF 34 12.
			assertArrayEquals(text, bytes(0xFF, 0xFF, code & 0xFF, code >> 8), Arrays.copyOfRange(packet, 15, 19));
		}
	}

	@Test
	public void voiceIsSentWholeWithItsGroupFlag() throws Exception {
		byte[] voice = new byte[1000];
		for (int i = 0; i < voice.length; i++) {
			voice[i] = (byte) (i * 7);
		}
		File file = write("voice.amr", voice);
		byte[] packet = IODataPackage.IOWriteVoicePackage.ComposePackage((short) 9, IMEI, file.getPath(), 1)
				.GetPackageBytes();
		// 8 header + 1 group flag + 7 IMEI + 1000 of voice = 1016.
		assertEquals(8 + 1 + 7 + voice.length, packet.length);
		// Bytes 2 and 3 hold the length low byte first: 1016 goes as F8 03.
		assertEquals(packet.length, (packet[2] & 0xFF) | (packet[3] & 0xFF) << 8);
		assertEquals(0x65, packet[1]);
		// The group flag, passed as 1, sits before the IMEI.
		assertEquals(1, packet[8]);
		assertArrayEquals(IMEI_BCD, Arrays.copyOfRange(packet, 9, 16));
		assertArrayEquals(voice, Arrays.copyOfRange(packet, 16, packet.length));
		assertEquals(1, CRC.CrcCheck(packet));
	}

	@Test
	public void segmentsArrivingInAnyOrderAreJoinedInIndexOrderOnceAllHaveCome() throws Exception {
		Recorder recorder = new Recorder();
		// The last argument is the number of segments, three; the file of a 3 object is read from
		// imagePath, that of a 2 object from voicePath.
		IOReceiveSegmentObject photo = new IOReceiveSegmentObject(context(), recorder, IMEI, new Date(), 3, 3);
		// The object is already RECEIVING and has reported init before any segment.
		assertEquals(Chat.CHAT_STATE.RECEIVING, photo.chat.state);
		photo.AddSegmentData(2, bytes(5, 6));
		photo.AddSegmentData(0, bytes(1, 2));
		// A repeated index still reports a segment but does not complete the set.
		photo.AddSegmentData(2, bytes(5, 6));
		assertEquals(Arrays.asList("init", "segment", "segment", "segment"), recorder.calls);
		assertEquals(2, photo.chat.currentSegment);
		photo.AddSegmentData(1, bytes(3, 4));
		assertEquals("finish", recorder.calls.get(recorder.calls.size() - 1));
		assertEquals(Chat.CHAT_STATE.RECEIVED, photo.chat.state);
		// The segments are joined in index order 0, 1, 2, whatever the arrival order.
		assertArrayEquals(bytes(1, 2, 3, 4, 5, 6), Files.readAllBytes(new File(photo.chat.content.imagePath).toPath()));
	}

	@Test
	public void aStreamThatBreaksOffKeepsWhatCameAndReportsTheFailure() throws Exception {
		Recorder recorder = new Recorder();
		IOReceiveSegmentObject voice = new IOReceiveSegmentObject(context(), recorder, IMEI, new Date(), 2, 3);
		voice.AddSegmentData(0, bytes(1, 2));
		voice.AddSegmentData(2, bytes(5, 6));
		// Failure reports timeout, not finish; the chat still ends RECEIVED, with segments 0 and 2
		// joined and no gap for 1.
		voice.receiveSegmentFailed();
		assertEquals("timeout", recorder.calls.get(recorder.calls.size() - 1));
		assertTrue(!recorder.calls.contains("finish"));
		assertEquals(Chat.CHAT_STATE.RECEIVED, voice.chat.state);
		assertArrayEquals(bytes(1, 2, 5, 6), Files.readAllBytes(new File(voice.chat.content.voicePath).toPath()));
	}

	private static class Recorder implements IOReceiveSegmentObject.IOReceiveSegmentInterface {
		List<String> calls = new ArrayList<String>();

		public void IOReceiveSegmentInitBlock(IOReceiveSegmentObject segmentObject) {
			calls.add("init");
		}

		public void IOReceiveSegmentSuccessBlock(IOReceiveSegmentObject segmentObject) {
			calls.add("segment");
		}

		public void IOReceiveSegmentFinishBlock(IOReceiveSegmentObject segmentObject) {
			segmentObject.deleteTimeoutTimer();
			calls.add("finish");
		}

		public void IOReceiveSegmentTimeoutBlock(IOReceiveSegmentObject segmentObject) {
			segmentObject.deleteTimeoutTimer();
			calls.add("timeout");
		}
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static File write(String name, byte[] content) throws Exception {
		File file = new File(context().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();
		return file;
	}

	private static byte[] bytes(int... values) {
		byte[] out = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = (byte) values[i];
		}
		return out;
	}
}
