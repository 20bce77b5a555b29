/*
 * Turns a Base32 binding code typed by the user into a device IMEI and password, then opens the
 * next setup screen. The confirm handler upper-cases the code, pads it with '=' to a multiple of
 * eight characters and decodes it in eight-character groups. Each group becomes five bytes, five
 * bits per character. Bytes 0-3 are read as BCD digits for the IMEI, and bytes 4-7 are read as a
 * little-endian int that becomes the password. Both must pass the Util checks before the screen
 * moves on. Back, both the button and the system key, goes through clickBack, which chooses the
 * screen to show next from the package name.
 */
package com.tornenex.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.socket.IODefine;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;

public class BindingCodeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The first two decoded IMEI digits are replaced by this fixed eight-digit prefix.
	 */
	static final String imeiBegining = "86742602";
	private EditText mBindingCodeEdt;
	private Button mSureBtn;
	private Button mBackBtn;
	private int watchType;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_code_activity);
		TorneNexApplication.getInstance().addActivity(this);
		// Defaults to 1 when the caller passes no "watchType" extra; it is only passed on to the
		// next screen.
		watchType = getIntent().getIntExtra("watchType", 1);
		InitViews();
	}

	private void InitViews() {
		mBackBtn = (Button) findViewById(R.id.back_button);
		mSureBtn = (Button) findViewById(R.id.ensure_button);

		mBindingCodeEdt = (EditText) findViewById(R.id.et_binding_code);
		mBindingCodeEdt.setHint(getString(R.string.binding_code_hint, getString(R.string.device_type)));
		mBackBtn.setOnClickListener(this);
		mSureBtn.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		TorneNexApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Gives how far a block's 5-bit value sits from the low end of its output byte; a negative
	 * result means it spills into the next byte. Block 0 gives 3 (bits 7-3 of byte 0), block 1
	 * gives 3-5 = -2, and block 2 gives 3-(10%8) = 1.
	 */
	private static int get_offset(int block) {
		assert(block >= 0 && block < 8);
		return 3 - ((block * 5) % 8);
	}

	private static int get_octet(int block) {
		assert(block >= 0 && block < 8);
		return ((block * 5) / 8);
	}

	/**
	 * Maps 'A'-'Z' to 0-25 and '2'-'7' to 26-31; any other byte, including '=' padding and
	 * lower-case letters, gives -1.
	 */
	private static int decode_char(byte c) {
		int retval = -1;

		if((c >= 'A') && (c <= 'Z')) {
			retval = c - 'A';
		}
		if((c >= '2') && (c <= '7')) {
			retval = c - '2' + 26;
		}

		assert((retval == -1) || ((retval & 0x1f) == retval));
		return retval;
	}

	/**
	 * A positive offset shifts right and a non-positive one shifts left, so shift_left(v, -2)
	 * moves v up by two bits.
	 */
	private static byte shift_right(byte value, int offset) {
		if(offset > 0) {
			return (byte) (value >> offset);
		} else {
			return (byte) (value << -offset);
		}
	}

	private static byte shift_left(byte value, int offset) {
		return shift_right(value, -offset);
	}

	// Returns 5 for a full sequence, otherwise the index of the octet where decoding stopped
	private static int decode_sequence(byte[] in, byte[] out) {
		// Empty or null buffers decode nothing and report octet 0.
		if((in == null) || (out == null) || (in.length <= 0) || (out.length <= 0)) {
			return 0;
		}
		out[0] = 0;

		int c = 0;
		int a;
		for(int block = 0; block < 8; ++block) {
			int offset = get_offset(block);
			a = get_octet(block);
			c = decode_char(in[block]);
			// On padding or an invalid character the octet index of that block is returned, which
			// is below 5, and the bytes decoded so far are kept.
			if(c < 0) {
				return a;
			}

			out[a] |= shift_left((byte) c, offset);
			// With block 1, c=31 and offset -2, the top three bits go into out[0] and (31<<6)
			// truncated to a byte puts the low two bits at the top of out[1].
			if(offset < 0) // we wrote into the next byte
			{
				assert(a < 4);
				out[a + 1] = shift_left((byte) c, offset + 8);
			}
		}
		return 5;
	}

	// inBuffer.length%8 must be 0
	static byte[] base32Decode(byte[] inBuffer) {
		// The output is sized 5 bytes per 8 input bytes: 16 characters give 10 bytes.
		if(inBuffer == null) {
			return null;
		}
		// generate decode out buffer
		byte[] outBuffer = new byte[(inBuffer.length * 5) / 8];
		int a = 0, b = 0;
		while(true) {
			// generate 8*n byte input array
			byte[] temp_In = new byte[inBuffer.length - a];
			System.arraycopy(inBuffer, a, temp_In, 0, temp_In.length);
			// generate 5*n byte out array
			byte[] temp_Out = new byte[outBuffer.length - b];
			System.arraycopy(outBuffer, b, temp_Out, 0, temp_Out.length);
			// Each pass decodes the next group into a copy and writes the copy back at offset b. A
			// full group returns 5 and moves the offsets on by 8 and 5. Once the input runs out,
			// the empty copy returns 0 and the loop stops.
			int ret = decode_sequence(temp_In, temp_Out);
			System.arraycopy(temp_Out, 0, outBuffer, b, temp_Out.length);
			if(ret < 5) // 此处假设ret==5,只有一次
			{
				break;
			} else {
				a += 8;
				b += 5;
			}
		}
		return outBuffer;
	}

	@Override
	public void onClick(View v) {
		if(v == mBackBtn) {
			clickBack();
		} else if(v == mSureBtn) {
			String bindingCode = mBindingCodeEdt.getText().toString().trim();
			if(bindingCode.equals(""))// 如果绑定码为空
			{
				Toast.makeText(this, getString(R.string.wrong_binding_code), Toast.LENGTH_SHORT).show();
			} else {
				bindingCode = Util.StringToUppserCase(bindingCode);
				// A 10-character code gets six '=' appended to reach 16; decoding stops at the
				// first '=', so bytes after it stay zero.
				if(bindingCode.length() % 8 != 0) {
					int len = 8 - bindingCode.length() % 8;
					for(int i = 0; i < len; i++) {
						bindingCode += "=";
					}
				}
				byte[] codeBytes = bindingCode.getBytes();
				byte[] base32Bytes = base32Decode(codeBytes);
				if(base32Bytes != null) {
					String imei;
					String password;
					byte[] imeiBytes = new byte[4];
					System.arraycopy(base32Bytes, 0, imeiBytes, 0, imeiBytes.length);
					imei = bytesToIMEI(imeiBytes);
					// Four BCD bytes give eight digits; dropping the first two and adding the
					// eight-digit prefix yields a 14-digit string.
					imei = imeiBegining + imei.substring(2);
					byte[] passwordBytes = new byte[4];
					// An eight-character code decodes to only 5 bytes, so the password bytes at
					// 4-7 would be incomplete and the code is rejected.
					if(base32Bytes.length < 8) {
						Toast.makeText(this, getString(R.string.wrong_binding_code), Toast.LENGTH_SHORT).show();
					} else {
						System.arraycopy(base32Bytes, 4, passwordBytes, 0, passwordBytes.length);
						// Byte 4 is the lowest byte: bytes 0x39,0x30,0x00,0x00 give 0x3039 =
						// 12345, so the password is "12345".
						int passwordStamp = bytesToInt(passwordBytes);
						password = String.valueOf(passwordStamp);
						TrackerLog.println(TrackerLog.getFileLineMethod(), "imei=" + imei);
						if(Util.isIMEI(imei) && Util.isValidPassword(password)) {
							// For the one package named here, the IMEI and password go to the role
							// screen; every other package goes to the buddy-phone screen, which is
							// told the data came from a binding code.
							if(this.getPackageName().equals("com.tornenex.locator")) {
								Intent intent = new Intent(this, RoleSetActivity.class);
								intent.putExtra("imei", imei);
								intent.putExtra("password", password);
								intent.putExtra("watchType", watchType);
								startActivity(intent);
								finish();
							} else {
								Intent intent = new Intent(this, BuddyPhoneActivity.class);
								intent.putExtra("numberchange", false);
								intent.putExtra("watchType", watchType);
								intent.putExtra("imei", imei);
								intent.putExtra("password", password);
								intent.putExtra("isFromBindingCode", true);
								startActivity(intent);
								finish();
							}
						} else {
							Toast.makeText(this, getString(R.string.wrong_binding_code), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		clickBack();
		super.onBackPressed();
	}

	private void clickBack() {
		UserConnect userConnect = UserConnectList.getInstance().activedUser;
		// For the listed packages, a logged-in user without a valid buddy is sent to the subscribe
		// screen before this one closes. Other packages return to watch-type selection.
		if(this.getPackageName().equals("com.genius.tracker") || this.getPackageName().equals("com.huaxunlong.yanxin") || this.getPackageName().equals("com.tornenex.locator") || this.getPackageName().equals("com.tornenex.c01tracker") || this.getPackageName().equals("com.yimi.tracker") || this.getPackageName().equals("com.tornenex.frogtracker")) {
			if(userConnect != null) {
				if(!userConnect.hasValidBuddy()) {
					startActivity(new Intent().setClass(BindingCodeActivity.this, SubscribeActivity.class));
				}
			}
			finish();
		} else {
			Intent intent = new Intent(BindingCodeActivity.this, WatchTypeSelectActivity.class);
			startActivity(intent);
			finish();
		}
	}

	static String bytesToIMEI(byte[] imeiBytes) {
		// Two characters per input byte plus two spare; only the first 2*n characters are kept in
		// the returned string.
		byte[] decryptedIMEI = new byte[2 * imeiBytes.length + 2];
		TrackerLog.e("byte length:", "" + imeiBytes.length);
		IODefine.BCD2String(imeiBytes.length, decryptedIMEI, imeiBytes);
		return new String(decryptedIMEI, 0, 2 * imeiBytes.length);
	}

	static int bytesToInt(byte[] bytes) {
		// Each byte is masked after shifting so sign extension of negative bytes cannot set higher
		// bits.
		int number = (int) (bytes[0] & 0xff);
		number |= ((bytes[1] << 8) & 0xff00);
		number |= ((bytes[2] << 16) & 0xff0000);
		number |= ((bytes[3] << 24) & 0xff000000);
		return number;
	}
}
