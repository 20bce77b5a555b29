/*
 * Records microphone audio into an AMR-NB file and limits each recording to timeout seconds.
 * MediaRecorder's own limits and a separate Timer enforce the limit. Every stop request, whether
 * from a caller, the timer or onInfo, becomes a message to OpreateInMainThreadHandler, which stops
 * and releases the recorder and fires MediaRecordEnd. Amplitude reads can be smoothed with an
 * exponential moving average.
 */
package com.tornenex.tracker.model;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.tornenex.tracker.utils.FileUtils;
import com.tornenex.tracker.utils.TrackerLog;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SoundMeter implements MediaRecorder.OnInfoListener {
	public static interface MediaRecorderCallBack {
		public void MediaRecordStart();

		public void MediaRecordEnd();
	}

	/**
	 * Seconds. It is used both as the recorder's max duration (18000 ms) and as the timer delay.
	 */
	public static final int timeout = 18;
	private MediaRecorder mRecorder = null;
	private Timer recordingTimeoutTimer;
	/**
	 * Weight of the newest amplitude sample in the moving average.
	 */
	static final private double EMA_FILTER = 0.6;
	private double mEMA = 0.0;
	private String recordFileName = "";
	private Date recordStartDate = null;
	private Date recordEndDate = null;

	private MediaRecorderCallBack callBack;

	public boolean willCancel = false;

	public boolean isGroup = false;

	public SoundMeter(MediaRecorderCallBack callBack) {
		this.callBack = callBack;
	}

	public void StartRecord(String fileName, Context mContext) {
		willCancel = false;

		// While a recording is active, a second call is ignored and keeps the current file,
		// although willCancel has already been reset.
		if (mRecorder == null) {
			recordStartDate = null;
			recordEndDate = null;
			recordFileName = fileName;
			String recordFilePath = FileUtils.GetAmrAudioPath(mContext, fileName);
			TrackerLog
					.println(TrackerLog.getFileLineMethod(), "record file path : " + recordFilePath);
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setAudioSamplingRate(8000);
			mRecorder.setAudioEncodingBitRate(7950);
			mRecorder.setOutputFile(recordFilePath);
			mRecorder.setOnInfoListener(this);

			// Reaching either limit makes the recorder call onInfo.
			mRecorder.setMaxDuration(timeout * 1000);
			mRecorder.setMaxFileSize(19983);

			try {
				mRecorder.prepare();
				mRecorder.start();
				// The start date is set only after start succeeds. A failed start therefore leaves
				// both dates null, and GetDuration returns 0.
				recordStartDate = new Date();
				mEMA = 0.0;
				createRecordingTimeoutTimer();
				if (callBack != null) {
					callBack.MediaRecordStart();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				TrackerLog.println(TrackerLog.getFileLineMethod(), e.getMessage());
				mRecorder.release();
				mRecorder = null;
			} catch (IOException e) {
				e.printStackTrace();
				TrackerLog.println(TrackerLog.getFileLineMethod(), e.getMessage());
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	/**
	 * Posts message 2 after 500 ms, so the stop itself runs on the handler's thread. Repeated
	 * calls are harmless because later messages find mRecorder null.
	 */
	public void stopRecrod() {
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				TrackerLog.println(TrackerLog.getFileLineMethod(), "Stop recording");
				Message msg = OpreateInMainThreadHandler.obtainMessage();
				msg.what = 2;
				OpreateInMainThreadHandler.sendMessage(msg);
			}
		};
		timer.schedule(task, 500);
	}

	/**
	 * The old timer is cancelled first, so only one timeout is ever pending. When it fires it
	 * posts message 1, which goes through stopRecrod and adds the 500 ms delay.
	 */
	private void createRecordingTimeoutTimer() {
		deleteRecordingTimeoutTimer();
		recordingTimeoutTimer = new Timer();
		TrackerLog.println(TrackerLog.getFileLineMethod(), "recording timeout start:" + timeout);

		recordingTimeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TrackerLog.println(TrackerLog.getFileLineMethod(), "recording timeout");
				Message msg = OpreateInMainThreadHandler.obtainMessage();
				msg.what = 1;
				OpreateInMainThreadHandler.sendMessage(msg);
			}
		}, timeout * 1000);
	}

	private void deleteRecordingTimeoutTimer() {
		if (recordingTimeoutTimer != null) {
			recordingTimeoutTimer.cancel();
			recordingTimeoutTimer.purge();
			recordingTimeoutTimer = null;
		}
	}

	/**
	 * Uses the name from the last StartRecord. Before any recording this name is "".
	 */
	public void deleteRecordFile(Context mContext) {
		File file = new File(FileUtils.GetAmrAudioPath(mContext, recordFileName));
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Whole seconds, truncated. For example, an end date 12800 ms after the start gives 12. The
	 * result is 0 until a stop has set recordEndDate.
	 */
	public int GetDuration() {
		int duration = 0;
		if (recordEndDate != null && recordStartDate != null) {

			duration = (int) ((recordEndDate.getTime() - recordStartDate.getTime()) / 1000);
			if (duration < 0) {
				duration = 0;
			}
		}
		return duration;
	}

	public String getFileName() {
		return recordFileName;
	}

	/**
	 * MediaRecorder reports the peak since its previous call, scaled down here by 1000. For
	 * example, 32767 becomes 32.767. The result is 0 when not recording.
	 */
	public double getAmplitude() {
		if (mRecorder != null)
			return (mRecorder.getMaxAmplitude() / 1000.0);
		else
			return 0;
	}

	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// From mEMA 0 with amp 10 this gives 6.0. A second reading of 10 then gives 0.6·10 + 0.4·6
		// = 8.4.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}

	/**
	 * Built without a Looper argument, so it binds to the thread constructing the SoundMeter. That
	 * thread must have a Looper for the stop messages to be handled.
	 */
	Handler OpreateInMainThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				stopRecrod();
				break;
			case 2:
				// The guard makes duplicate stop messages from the timer, onInfo and callers do
				// nothing after the first one.
				if (mRecorder != null) {
					deleteRecordingTimeoutTimer();
					recordEndDate = new Date();

					mRecorder.setOnErrorListener(null);
					mRecorder.setPreviewDisplay(null);
					try {
						// stop can throw a RuntimeException, for example when no audio was
						// captured. Catching it lets release, the nulling and MediaRecordEnd still
						// run.
						mRecorder.stop();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					mRecorder.release();
					mRecorder = null;
					if (callBack != null) {
						callBack.MediaRecordEnd();
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// max duration or max file size reached
		switch (what) {
		// Takes the same delayed stop path as the timeout. Whichever fires first stops the
		// recording, and the stop cancels the timer.
		case 800:
		case 801:
			stopRecrod();
			break;
		default:
			break;
		}
	}
}
