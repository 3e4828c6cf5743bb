/*
 * Drives a two-way sound link through ComAirWrapper. start builds the wrapper on the given Handler
 * and, unless record mode was disabled beforehand, starts decoding. sendComAirCmd encodes a
 * command and plays it at a device-dependent volume. The wrapper is created only in start, so
 * start must run before setRecord, stop or sendComAirCmd. The volatile recording flag mirrors the
 * last setRecord call so that other threads can read it.
 */
package com.eltelor.furby.com;

import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.eltelor.furby.Constants;
import com.eltelor.furby.Logger;
import com.eltelor.furby.util.DeviceUtil;

import tortenia.com.GPLib.ComAirWrapper;

public class ComManager {
	public static final String TAG = ComManager.class.getCanonicalName();
	
	private ComAirWrapper comairWrapper;
	/**
	 * Set after the start or stop call whatever error code the wrapper returned, so it reflects
	 * the request rather than the outcome.
	 */
	public volatile boolean recording = false;
	private Handler listenerHandler;
	/**
	 * Read only in start, so disableRecordMode takes effect only if it is called before start.
	 */
	private boolean recordModeDisabled = false;
	private AudioManager audioManager;
	private int maxAlarmVolume = 0;
	
	/**
	 * Gain passed to the wrapper on devices matched by isGalaxyS3; volumeGlobal is the gain for
	 * devices that match no special case.
	 */
	private float volumeS3 = 1.0f;
	private float volumeGlobal = 0.5f;
	
	public ComManager(Handler handler, AudioManager audioManager, int maxAlarmVolume) {
		this.audioManager = audioManager;
		this.maxAlarmVolume = maxAlarmVolume;
		this.listenerHandler = handler;
	}
	
	public void start() {
		comairWrapper = new ComAirWrapper(listenerHandler);
		// Renames the calling thread, so whichever thread calls start keeps this label afterwards.
		Thread.currentThread().setName(" -Thread(standard): " + getClass().getName() + " - getID: "
		        + Thread.currentThread().getId());
		if (this.recordModeDisabled) {
			Log.e(TAG, "recordModeDisabled");
			setRecord(false);
		} else {
			Log.e(TAG, "!recordModeDisabled");
			setRecord(true);
		}
	}
	
	public void stop() {
		setRecord(false);
	}
	
	public void setRecord(boolean r) {
		
		if (r) {
			startComAirRecording();
			this.recording = true;
			Logger.log(TAG + "ComManager", "comair recording enabled");
		} else {
			stopComAirRecording();
			this.recording = false;
			Logger.log(TAG + "ComManager", "comair recording disabled");
		}
		
	}
	
	public void sendComAirCmd(int ComAirCmd) {
		Log.e("COMAIR", "" + System.currentTimeMillis() + ": in sendComAirCmd");
		// Same central frequency and registration code as startComAirRecording, so the encoder and
		// the decoder are configured with matching values.
		Integer i32Freq = new Integer(17500);
		String strReg = "ZewEhexk";
		
		// ComAirCmd is 10 bits (1024 possible codes)
		Integer i32TxValue = new Integer(ComAirCmd);
		
		// Splits the code into two 5-bit halves. For example, 677 gives 677 >> 5 = 21 for the
		// first and (677 & 31) + 32 = 5 + 32 = 37 for the second. The first therefore always falls
		// in 0..31 and the second in 32..63, and bits above the tenth are dropped.
		int i32TxCmd0 = (i32TxValue >> 5) & 0x1F; 	// first additional command (0)
		int i32TxCmd1 = (i32TxValue & 0x1F) + 32; 	// second additional command (1)

		// two commands
		ComAirWrapper.ComAirCommand[] cmdList = new ComAirWrapper.ComAirCommand[2];
		
		// Encode only additional commands
		cmdList[0] = comairWrapper.new ComAirCommand(i32TxCmd0, 0.5f);
		cmdList[1] = comairWrapper.new ComAirCommand(i32TxCmd1, 0.0f);

		// Encode mode and properties are reapplied on every send rather than once in start. The
		// registration code targets both encode and decode, so it also rewrites the decoder's
		// setting.
		comairWrapper.SetComAirEncodeMode(ComAirWrapper.eAudioEncodeMode.eEncodeMode_05Sec.getVal());
		comairWrapper.SetComAirProperty(ComAirWrapper.eComAirPropertyTarget.eComAirPropertyTarget_Encode.ordinal(),
		        ComAirWrapper.eComAirProperty.eComAirProperty_CentralFreq.ordinal(), i32Freq);
		comairWrapper.SetComAirProperty(ComAirWrapper.eComAirPropertyTarget.eComAirPropertyTarget_Both.ordinal(),
		        ComAirWrapper.eComAirProperty.eComAirProperty_RegCode.ordinal(), strReg);
		
		// Play ComAir command list
		String device = Constants.getDeviceName();
		
		float volume = volumeGlobal;
		// Chooses the music stream level and the gain handed to the wrapper. Models matched by
		// isGalaxyS3 get a fixed stream level of 14 with volumeS3. One other hard-coded model gets
		// maxAlarmVolume with a fixed 0.125. Every other device gets maxAlarmVolume with
		// volumeGlobal.
		if (DeviceUtil.isGalaxyS3()) {
			
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 14, 0);
			volume = volumeS3;
		} else if (device.equals("Samsung SAMSUNG-SGH-I777")) {
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.maxAlarmVolume, 0);
			volume = 0.125f;
		}else {
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.maxAlarmVolume, 0);
		}
		
		Log.e(TAG, "cmdList.length (playComAirCmd): " + cmdList.length);
		comairWrapper.PlayComAirCmdList(cmdList.length, cmdList, volume);
	}
	
	
	public void startComAirRecording() {
		Integer i32Freq = new Integer(17500);
		String strReg = "ZewEhexk";

		// Sets waveform type, threshold, decode mode, frequency, registration code and volume
		// control on the decode side before the process starts.
		comairWrapper.SetComAirProperty(ComAirWrapper.eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(), ComAirWrapper.eComAirProperty.eComAirProperty_WaveFormType.ordinal(), 0);

		comairWrapper.SetComAirProperty(ComAirWrapper.eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(), ComAirWrapper.eComAirProperty.eComAirProperty_Threshold.ordinal(), 64);

		comairWrapper.SetComAirDecodeMode(ComAirWrapper.eAudioDecodeMode.eDecodeMode_05Sec.getVal());

		comairWrapper.SetComAirProperty(ComAirWrapper.eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(), ComAirWrapper.eComAirProperty.eComAirProperty_CentralFreq.ordinal(), i32Freq);

		comairWrapper.SetComAirProperty(ComAirWrapper.eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(), ComAirWrapper.eComAirProperty.eComAirProperty_RegCode.ordinal(), strReg);

		comairWrapper.SetComAirProperty(ComAirWrapper.eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(), ComAirWrapper.eComAirProperty.eComAirProperty_VolumeCtrl.ordinal(), 100);

		int iRst = comairWrapper.StartComAirDecodeProcess();

		// Any result other than the ordinal of COMAIR_NOERR is only logged; the method still
		// returns normally, in both the start and the stop path.
		if (ComAirWrapper.eComAirErrCode.COMAIR_NOERR.ordinal() == iRst) {
			Logger.log(TAG, "no error for StartComAirDecodeProcess");
		} else {
			Logger.log(TAG, "error with StartComAirDecodeProcess: " + iRst);
		}
	}

	public void stopComAirRecording() {
		int iRst = comairWrapper.StopComAirDecodeProcess();

		if (ComAirWrapper.eComAirErrCode.COMAIR_NOERR.ordinal() == iRst) {
			Logger.log(TAG, "no error for StopComAirDecodeProcess");
		} else {
			Logger.log(TAG, "error with StopComAirDecodeProcess: " + iRst);
		}
	}

	public float getVolumeS3() {
		return volumeS3;
	}

	public void setVolumeS3(float volumeS3) {
		this.volumeS3 = volumeS3;
	}
	
	public float getVolumeGlobal() {
		return this.volumeGlobal;
	}
	
	public void setVolumeGlobal(float vol) {
		this.volumeGlobal = vol;
	}

	/**
	 * Only stores the flag; nothing changes until the next start call.
	 */
	public void disableRecordMode(boolean off) {

		if (off) {
			this.recordModeDisabled = true;
		} else {
			this.recordModeDisabled = false;
		}
	}

}
