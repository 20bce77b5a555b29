package com.tornenex.tracker;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tornenex.c01tracker.R;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;

import java.util.Arrays;

/**
 * Scans the QR code of a watch to bind it. The camera's preview frames are decoded with zxing;
 * the text is the watch's binding code, read as BindingCodeActivity reads a typed one, and leads
 * to BuddyPhoneActivity with the watch's IMEI and password. The code can also be typed in
 * BindingCodeActivity.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {
	/** After a wrong code, how long to wait before reading frames again, so its toast is seen. */
	private static final long WRONG_CODE_PAUSE = 2000;

	/**
	 * Null once the camera is stopped or failed to open. Every use checks for that.
	 */
	private SurfaceView mPreviewView;
	private ImageButton mBackBtn;
	private TextView mBindingCodeTv;
	private Camera mCamera;
	private Camera.Size mPreviewSize;
	/**
	 * True from surfaceCreated to surfaceDestroyed. onResume uses it to choose between starting
	 * the camera at once and waiting for the surface.
	 */
	private boolean hasSurface;
	private final QRCodeReader mReader = new QRCodeReader();
	private int watchType;
	private String device_phone;

	/**
	 * A one-shot callback delivers a single frame, so each decoded frame has to ask for the next
	 * one. This keeps decoding to one frame at a time. The null check covers a request that runs
	 * after the camera is gone.
	 */
	private final Runnable requestFrame = new Runnable() {
		@Override
		public void run() {
			if (mCamera != null) {
				mCamera.setOneShotPreviewCallback(CaptureActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanner_capture);
		TorneNexApplication.getInstance().addActivity(this);
		// The watch type defaults to 1 when the caller sends none. It is passed on unchanged to
		// the next screen.
		watchType = getIntent().getIntExtra("watchType", 1);
		device_phone = getIntent().getStringExtra("device_phone");
		mPreviewView = (SurfaceView) findViewById(R.id.mo_scanner_preview_view);
		mBackBtn = (ImageButton) findViewById(R.id.qrcode_capture_back_button);
		mBindingCodeTv = (TextView) findViewById(R.id.binding_notice_tv);
		mBackBtn.setOnClickListener(this);
		mBindingCodeTv.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = mPreviewView.getHolder();
		if (hasSurface) {
			startCamera(holder);
		} else {
			// The camera starts once the preview surface exists.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		stopCamera();
		// With no surface yet, the callback is dropped so that a surface created while paused
		// cannot start the camera. With a surface, the callback stays so that surfaceDestroyed
		// still clears hasSurface.
		if (!hasSurface) {
			mPreviewView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		TorneNexApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera starts only once per surface, even when the callback fires again.
		if (!hasSurface) {
			hasSurface = true;
			startCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** Opens the camera, shows its preview on the surface and asks for the first frame. */
	private void startCamera(SurfaceHolder holder) {
		// onResume and surfaceCreated can both get here, and an open camera is kept as it is.
		if (mCamera != null) {
			return;
		}
		try {
			// Camera.open returns null on a device without a back camera, so the
			// NullPointerException from the next line is caught below as well.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			// No camera (or it is busy): the code can still be typed.
			TrackerLog.e("CaptureActivity", "camera: " + e);
			// A camera that opened but could not take the display is released again.
			stopCamera();
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		// Setting a focus mode the camera does not list makes setParameters fail, so it is set
		// only when supported.
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mCamera.setParameters(parameters);
		}
		// NV21 frames of this size reach onPreviewFrame.
		mPreviewSize = parameters.getPreviewSize();
		// This rotates only what is displayed, for portrait. The frames passed to onPreviewFrame
		// keep the sensor's orientation.
		mCamera.setDisplayOrientation(90);
		mCamera.startPreview();
		// Only the first frame is asked for here. onPreviewFrame asks for each later one.
		requestFrame.run();
	}

	private void stopCamera() {
		// This cancels a request still delayed by a wrong code, so no frame is asked for after the
		// camera is released.
		mPreviewView.removeCallbacks(requestFrame);
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Decodes one preview frame. A frame with no QR code asks for the next one; a QR code that is
	 * no binding code shows "wrong binding code" and scanning goes on a little later.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		String text;
		try {
			// Only the first width*height bytes of an NV21 frame, the luminance plane, are read.
			// For 1280x720 that is 921600 bytes. The crop is the whole frame, not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width,
					mPreviewSize.height, 0, 0, mPreviewSize.width, mPreviewSize.height, false);
			text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// This frame held no readable QR code, so the next one is asked for at once.
			requestFrame.run();
			return;
		}
		TrackerLog.println(TrackerLog.getFileLineMethod(), "scanned=" + text);
		String[] code = decodeBindingCode(text);
		if (code == null) {
			Toast.makeText(this, getString(R.string.wrong_binding_code), Toast.LENGTH_SHORT).show();
			// No frame is asked for until the pause ends. stopCamera cancels this post if the
			// screen is left first.
			mPreviewView.postDelayed(requestFrame, WRONG_CODE_PAUSE);
			return;
		}
		Intent intent = new Intent(this, BuddyPhoneActivity.class);
		intent.putExtra("numberchange", false);
		intent.putExtra("watchType", watchType);
		intent.putExtra("imei", code[0]);
		intent.putExtra("password", code[1]);
		if (device_phone != null) {
			intent.putExtra("device_phone", device_phone);
		}
		startActivity(intent);
		// The scanner is closed so that Back from BuddyPhoneActivity does not return to it.
		finish();
	}

	/**
	 * Reads a binding code as BindingCodeActivity does: upper-cased, '='-padded Base32, whose bytes
	 * 0-3 are the IMEI in BCD (its first two digits replaced by the fixed prefix) and bytes 4-7 the
	 * device password, a little-endian int. Returns {imei, password}, or null when it is no valid
	 * code.
	 */
	static String[] decodeBindingCode(String bindingCode) {
		bindingCode = Util.StringToUppserCase(bindingCode.trim());
		// The code is padded to a whole 8-character Base32 block. Eight bytes take 13 characters,
		// which get 3 '=' to make 16.
		while (bindingCode.length() % 8 != 0) {
			bindingCode += "=";
		}
		byte[] bytes = BindingCodeActivity.base32Decode(bindingCode.getBytes());
		// Arrays.copyOfRange would pad a short array with zeros instead of failing, so short codes
		// are rejected here.
		if (bytes.length < 8) {
			return null;
		}
		String imei = BindingCodeActivity.imeiBegining
				+ BindingCodeActivity.bytesToIMEI(Arrays.copyOfRange(bytes, 0, 4)).substring(2);
		String password = String.valueOf(BindingCodeActivity.bytesToInt(Arrays.copyOfRange(bytes, 4, 8)));
		// A code that decodes but yields no valid IMEI or password counts as wrong.
		if (Util.isIMEI(imei) && Util.isValidPassword(password)) {
			return new String[] { imei, password };
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			clickBack();
		} else if (v == mBindingCodeTv) {
			// The typed-code screen replaces this one; watchType goes with it.
			Intent intent = new Intent(this, BindingCodeActivity.class);
			intent.putExtra("watchType", watchType);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		clickBack();
	}

	/**
	 * Leaves the bind chain as BindingCodeActivity does: SubscribeActivity when the user still has
	 * no watch, otherwise back to where the user was.
	 */
	private void clickBack() {
		UserConnect userConnect = UserConnectList.getInstance().activedUser;
		if (userConnect != null && !userConnect.hasValidBuddy()) {
			startActivity(new Intent(this, SubscribeActivity.class));
		}
		finish();
	}
}
