/*
 * Wraps a native sound-data library: the static block loads it, and the methods pair native
 * encode/decode calls with Android audio playback and microphone capture. To send, a command is
 * turned into PCM bytes by native code, and a PlayAudio task writes them to a WAV file on external
 * storage and plays it with MediaPlayer. To receive, StartComAirDecodeProcess initialises native
 * audio, starts the decoder and runs a RecordTask. That task reads microphone samples, forwards
 * each block to the handler (what=2) and to Decode, and joins two decoded values into one code
 * sent to the handler (what=1). The outer isRecording flag is shared with RecordTask and keeps its
 * read loop alive until setRecording(false) clears it.
 */
package tortenia.com.GPLib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class ComAirWrapper {

	public static final String TAG = "ComAirWrapper";
	static final boolean DEBUG = false;
	
	private TextView tv_LogMsg;

	private ScrollView sv_LogMsg;

	/**
	 * Holds the PlayAudio created by the last successful play call; cancelThreads stops only the
	 * task referenced here.
	 */
	public PlayAudio player;

	public RecordTask recorder;
	Handler handle;
	/**
	 * Loop condition of RecordTask.doInBackground: set true in its onPreExecute, cleared through
	 * setRecording, and returned by isComAirRecording.
	 */
	public boolean isRecording = false;
	
	//for watching threads that the library spawns
	public String spawningActivity = "";

	/**
	 * getVal returns the fixed number given to each constant, which differs from its ordinal.
	 */
	public enum eAudioEncodeMode
	{
		eEncodeMode_1Sec (24),
	    eEncodeMode_05Sec ( 48 ),
	    eEncodeMode_025Sec ( 96);
	    
		private final int val;

		private eAudioEncodeMode(int v)
        {
        	val = v;
        }
        public int getVal()
        {
            return val;
        }
	};
	
	public enum eAudioDecodeMode
	{
		eDecodeMode_1Sec (1),
	    eDecodeMode_05Sec (2),
	    eDecodeMode_025Sec ( 3);
	    
		private final int val;

		private eAudioDecodeMode(int v)
        {
        	val = v;
        }
        
        public int getVal()
        {
            return val;
        }
	};
	
	/**
	 * Native calls return plain ints that are compared with ordinal(), so COMAIR_NOERR must stay
	 * first (ordinal 0); reordering constants changes which results count as success.
	 */
	public enum eComAirErrCode 
	{
	    COMAIR_NOERR,
	    COMAIR_AUDIOUINTFAILED,
	    COMAIR_ENABLEIORECFAILED,
	    COMAIR_SETFORMATFAILED,
	    COMAIR_SETRECCALLBACKFAILED,
	    COMAIR_ALLOCBUFFAILED,
	    COMAIR_AUDIONOTINIT,
	    COMAIR_UNSUPPORTMODE,
	    COMAIR_UNSUPPORTTHRESHOLD,
	    COMAIR_SETREGCODEFAILED,
	    COMAIR_PLAYCOMAIRSOUNDFAILED,
	    COMAIR_PROPERTYNOTFOUND,
	    COMAIR_PROPERTYOPERATIONFAILED
	};
	public enum eComAirPropertyTarget
	{
		eComAirPropertyTarget_Both,
	    eComAirPropertyTarget_Encode,
	    eComAirPropertyTarget_Decode
	};

	public enum eComAirProperty
	{
		eComAirProperty_RegCode,
	    eComAirProperty_CentralFreq,
	    eComAirProperty_iDfValue,
	    eComAirProperty_Threshold,
	    eComAirProperty_VolumeCtrl,
	    eComAirProperty_WaveFormType
	};

	public native int SetComAirEncodeMode ( int  SetminMode );
	public native int GetComAirEncodeMode (  );

	private static native int StartComAirDecode(  );
	private static native int StopComAirDecode(  );

	public native int SetComAirDecodeMode ( int  SetMode );
	public native int GetComAirDecodeMode (  );

	public native int SetComAirProperty ( int  target, int  property, Object  value );
	public native int GetComAirProperty ( int  target, int  property );

	private static native byte[] GenerateComAirCommand( int iCmd );
	private static native byte[] GenerateComAirCmdList( int iCmdCount, ComAirCommand[] cmdList );
	private static native int Decode ( short[] rawData );

	private static native int InitComAirAudio(  );
	private static native int UninitComAirAudio(  );
	/**
	 * A load failure is only printed, so the class still loads, but the first native call then
	 * throws UnsatisfiedLinkError.
	 */
	static  
	{
		try {
			System.loadLibrary("GPLibComAir");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * The handler is passed to every RecordTask this wrapper starts and receives raw sample blocks
	 * and decoded codes.
	 */
	public ComAirWrapper(Handler h)
	{
		handle = h;
	}

	/**
	 * invokes the task of decoding.  returns the result code of starting the decoder
	 * @return
	 */
	public int StartComAirDecodeProcess()
	{
		// Native audio is initialised before the decoder is started; only StartComAirDecode's
		// result is returned.
		InitComAirAudio();
		int iResult = StartComAirDecode();
		//if there is no error, create a RecordTask and start processing
		if( eComAirErrCode.COMAIR_NOERR.ordinal() == iResult)
		{
			recorder = new RecordTask(handle);		
			recorder.execute();
		}
		return iResult;
	}
	
	/**
	 * Stops the native decoder first; only if that succeeds and a recorder exists is the flag
	 * cleared, which ends the read loop, and native audio uninitialised.
	 */
	public int StopComAirDecodeProcess()
	{
		Log.e("COMAIR","stopComAirDecodeProcess");
		int iResult = StopComAirDecode();
		if( eComAirErrCode.COMAIR_NOERR.ordinal() == iResult)
		{
			Log.e("COMAIR","if ( eComAirErrCode.COMAIR_NOERR.ordinal()==iResult )\n" + iResult + " == " + eComAirErrCode.COMAIR_NOERR.ordinal() );
			if ( recorder != null )
			{
				Log.e("COMAIR","if (recorder != null)");
				recorder.setRecording(false);     //stop the recording
 
				//uninit the comAir lib
				UninitComAirAudio();
			}
		}
		return iResult;
	}

	/**
	 * Inner, non-static class, so instances need an outer wrapper, as in wrapper.new
	 * ComAirCommand(cmd, delay); arrays of them are handed to native code.
	 */
	public class ComAirCommand
	{
		public int i32command;
		public float f32Delay;
	
		public ComAirCommand( int iCmd, float fDelay )
		{
			i32command = iCmd;
			f32Delay = fDelay;
		}
	};

	/**
	 * False when nothing has been played yet or cancelThreads has cleared player.
	 */
	public boolean IsComAirCmdPlaying()
	{
		boolean bIsPlaying = false;
		if ( player != null )
		{
			bIsPlaying = player.IsComAirCmdPlaying();
		}
		
		return bIsPlaying ;
	}
	
	public void PlayComAirCmd( int iCmd, float fVolume )
	{
		byte[] byaryPCM = GenerateComAirCommand( iCmd );
		// A one-element array is the native error signal and its single byte is the error code, so
		// nothing is played; any longer array is treated as PCM data.
		if(byaryPCM.length == 1)
		{
			Log.e( "ComAirWrapper : Encode Error", " err =" + byaryPCM[0] );
			
		}
		else
		{
			player = new PlayAudio( byaryPCM,fVolume );
			player.execute();
		}
	}

	/**
	 * iCmdCount is passed to native code separately from cmdList.length, so the two are not
	 * checked against each other here.
	 */
	public void PlayComAirCmdList( int iCmdCount, ComAirCommand[] cmdList,float fVolume )
	{
		byte[] byaryPCM = GenerateComAirCmdList( iCmdCount, cmdList );
		if(byaryPCM.length == 1)
		{
			Log.e( "ComAirWrapper : Encode Error", " err =" + byaryPCM[0] );
			
		}
		else
		{
			Log.e("COMAIR", System.currentTimeMillis() + ": in PlayComAirCmdList");
			player = new PlayAudio( byaryPCM,fVolume );
			player.execute();
		}
	}

	/**
	 * Stops and releases the media player before cancel(false), which does not interrupt the
	 * thread; the recorder stops because its loop flag is cleared. player is nulled, but recorder
	 * keeps its reference.
	 */
	public void cancelThreads()
	{
		if ( player != null )
		{
			player.stopMediaPlayer();
			boolean wasCancelled = player.cancel(false);
			Log.e("COMAIR", "cancelThreads - player (isCancelled): " + player.isCancelled());
			Log.e("COMAIR", "cancelThreads - player: " + wasCancelled);
			player = null;
		}
		if ( recorder != null )
		{
			recorder.setRecording(false);
			boolean wasCancelledR = recorder.cancel(false);
			Log.e("COMAIR", "cancelThreads - recorder (isCancelled): " + recorder.isCancelled());
			Log.e("COMAIR", "cancelThreads - recorder: " + wasCancelledR);
			Log.i("ComAirWrapper", "cancelThreads() - isComAirRecording(): " + isComAirRecording());
			Log.i("ComAirWrapper", "cancelThreads() - recorder.getStatus(): " + recorder.getStatus());
		}
	}
	
	protected boolean isComAirRecording()
	{
		return isRecording;
	}
	
	/**
	 * Copies the PCM data, writes it to a file, plays it, and deletes the file when playback
	 * completes or fails.
	 */
	public class PlayAudio extends AsyncTask<Void, Integer, Void>{
        private File outputFile;
        private byte[] byaryPCM;
        private MediaPlayer mp;
        private float fVolumeValue = 1.0f;
         
        public PlayAudio( byte[] byaryPcm,float fVolume )
        {
        	Log.e("COMAIR", "PlayAudio constructor");
            // Plays from its own copy, so a caller reusing its array cannot change the sound
            // already queued.
            byaryPCM = new byte[ byaryPcm.length ];
            System.arraycopy(byaryPcm, 0, byaryPCM, 0, byaryPcm.length);
            fVolumeValue = fVolume;
        }

        public boolean IsComAirCmdPlaying()
        {
        	boolean bIsPlaying = false;
            if ( mp != null )
            	bIsPlaying = mp.isPlaying();
            return bIsPlaying;           
        }
 
        /**
         * Returns right after mp.start(), so playback continues after the task is finished; the
         * listeners release the player later.
         */
        protected Void doInBackground(Void... params) {
        	Thread.currentThread().setName(" -AsyncTask  "
				+ this.getClass().getSimpleName() + ",doInBackground "+this.getStatus()+" "+spawningActivity);
        	Log.e("COMAIR", "in doInBackground");
            try {
            	if(byaryPCM.length == 1)
            	{
            		Log.e("COMAIR", "byaryPCM.length==1");
            	}
            	else
            	{
            		if(mp != null)
            		{
            			Log.e("COMAIR", "mp != null - doInBackground");
            			stopMediaPlayer(); // stop any previous playback
            		}
	                long nTimestamp = new Date().getTime();
	       
	                // The suffix depends on the timestamp modulo 10, so names repeat across calls
	                // and any existing file with the same name is deleted first.
	                outputFile = new File( Environment.getExternalStorageDirectory().getPath() + "/encpcm_" + (int)nTimestamp%10 + ".wav" );

	                if(outputFile.exists())
	                {
	                	outputFile.delete();
	                	Log.e("COMAIR", "isCancelled() - outputfile: " + isCancelled());
	                }
	                FileOutputStream f = new FileOutputStream(outputFile);
	                f.write(byaryPCM);
	                f.close();
	                
	                Log.e("COMAIR", "after file created - doInBackground");
	                
	                mp = new MediaPlayer();
	                Log.e("COMAIR", "media player created: " + mp.toString());
	                
	                mp.setDataSource(outputFile.getAbsolutePath());
	                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
	                mp.setVolume(fVolumeValue, fVolumeValue);
	                // prepare() is synchronous; here it runs on the task's worker thread, not the
	                // UI thread.
	                mp.prepare();
	                mp.start();
	                Log.e("COMAIR", "mp.isPlaying(): " + mp.isPlaying());

	                Log.e("COMAIR", "after mediaPlayer started - doInBackground");
              
		            // The completion listener releases the player and deletes the temporary file,
		            // so it does not stay on storage after a normal playback.
		            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	                    @Override
	                    public void onCompletion(MediaPlayer arg0) {  
	                    	Log.e("COMAIR", System.currentTimeMillis() + ": in onCompletion");
	                    	if ( mp !=null)
	                    	{
	                    		Log.e("COMAIR", "onCompletion - calling stopMediaPlayer");
	                    		stopMediaPlayer();
	                    	}
	                    	outputFile.delete();
	                    }
	                });
		            
		            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							Log.e("COMAIR", "onError");
							// This mp is the callback's parameter, which shadows the field;
							// stopMediaPlayer acts on the field.
							if ( mp !=null)
	                    	{
	                    		Log.e("COMAIR", "onError - calling stopMediaPlayer");
	                    		stopMediaPlayer();
	                    	}
							outputFile.delete();
							return true;
						}
					});
            	}
            } catch (Exception e) {
            	Log.e("COMAIR", "catch: ");
                e.printStackTrace();
            }
 
            return null;
        }
 
        protected void onPostExecute(Void result) {
        	Thread.currentThread().setName(" -AsyncTask  "
    				+ this.getClass().getSimpleName() + ".onPostExecute  "+this.getStatus()+" "+spawningActivity);
        	Log.e("COMAIR", "PlayAudio - onPostExecute");
        	super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute(){
        	Log.e("COMAIR", "PlayAudio - onPreExecute");
        	Log.e("COMAIR", "this.toString(): " + this.toString());
        }
        
        @Override
        protected void onCancelled(){
        	Log.e("COMAIR", "PlayAudio - onCancelled");
        }

        /**
         * Repeated calls do nothing once mp is null; release frees the player's native resources,
         * so the object cannot be reused afterwards.
         */
        private void stopMediaPlayer() {
        	Log.e("COMAIR", "PlayAudio --- stopMediaPlayer");
            if(mp!=null){
            	Log.e("COMAIR", "stopMediaPlayer - if(mp != null)");
                if(mp.isPlaying()){
                    mp.stop();
                }
                mp.release();
                mp = null;
            }
        }
    }
	
	//AsyncTask: <input objects, progress value type, output object>
	public class RecordTask extends AsyncTask<Void, Integer, Void>{
 
		/**
		 * Created in onPreExecute and released in onPostExecute or onCancelled.
		 */
		private AudioRecord audioRecord = null;
		private int bufferSize;
		private int bufferRead;
		private short[] buffer;
    
		/**
		 * 44.1 kHz, mono, 16-bit PCM, so each short in buffer is one sample.
		 */
		private int sampleRateInHz = 44100;
		private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
		private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		/**
		 * Position within a decoded pair: 0 waits for the high value, 1 for the low value, and 2
		 * means a pair is complete.
		 */
		int packet = 0;
		int hiCommand = 0;
		int loCommand = 0;
		/**
		 * Time the current high value arrived; onProgressUpdate uses it to drop a pair whose low
		 * value comes more than 2000 ms later.
		 */
		long startTime = System.currentTimeMillis();
		long currentTime = System.currentTimeMillis();
		
		Handler mHandler;
		

		public RecordTask(Handler h)
		{
			mHandler = h;
		}
    
		@Override
		protected Void doInBackground(Void... params) {
			Thread.currentThread().setName(" -AsyncTask  "
					+ this.getClass().getSimpleName() + ".doInBackground "+this.getStatus()+" "+spawningActivity);
			int count=1;
			try {
				// audioRecord exists here because onPreExecute runs on the UI thread before
				// doInBackground starts.
				audioRecord.startRecording();
				while (isRecording) { 
					count++;
					if ( !isRecording )
						Log.e("COMAIR","while(isRecording) == false --- RecordTask)");
					
					// Negative results are error codes and zero means no data; both are skipped
					// and the loop reads again.
					bufferRead = audioRecord.read(buffer, 0, bufferSize);
                	if ( bufferRead > 0 )
                	{
                		// Copying exactly bufferRead samples gives the handler and decoder only
                		// the new data, and buffer is overwritten on the next read.
                		short[] tmp = new short[bufferRead];
                		System.arraycopy(buffer, 0, tmp, 0, bufferRead);
                		
                		//Send the raw samples to the handler.
                    	Message m = mHandler.obtainMessage();
                    	// what=2 carries raw samples; dispatchMessage calls handleMessage directly
                    	// on this worker thread instead of queuing the message.
                    	m.what = 2;
                    	Bundle data = new Bundle();
                    	data.putShortArray("buffer", tmp);
                		m.setData(data);
                		mHandler.dispatchMessage(m);
                			
                    	// -1 means no value was decoded from this block; any other value goes to
                    	// onProgressUpdate on the UI thread.
                    	int dec = Decode(tmp);
                    	if ( dec != -1)
                    	{
                    		publishProgress(new Integer[]{dec});
                    	}
                	}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Writes the shared outer flag, which ends the read loop on its next check, and may stop
		 * the recorder when the flag is false.
		 */
		public void setRecording(boolean brec) {
			synchronized (this) {
				isRecording = brec;
			}
			Log.e("COMAIR", "setRecording --- isRecording = " + isRecording);
			if (audioRecord != null) {
				if (!isRecording)
					if (audioRecord.getState() == AudioRecord.RECORDSTATE_RECORDING)
						audioRecord.stop();
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress){
			// If a high value has waited more than 2000 ms, packet is reset to 0, so the next
			// value is taken as a new high value.
			if(packet == 1 && System.currentTimeMillis() - startTime > 2000)
			{
				packet = 0;
				Message m = mHandler.obtainMessage();
				m.arg1 = -2;
			}
            
            // After a completed pair, packet is reset to 0, so the next value starts a new pair.
            if(packet == 2) packet = 0;
            switch(packet)
            {
            case(0):
            	hiCommand = progress[0];
            	startTime = System.currentTimeMillis();
            	break;
            case(1):
            	loCommand = progress[0];
            	break;
            }
            packet += 1;
            if(packet == 2)
            {
            	// Example: hiCommand 3 and loCommand 40 give 3*32 + (40-32) = 104.
            	Log.i("ComAirWrapper", "packets are: " + hiCommand + " " + loCommand + " (code: " + (((hiCommand - 0) * 32) + (loCommand - 32)) + ")");
            	// A pair counts as valid only when the high value is below 32 and the low value is
            	// 32 or above; any other pair reports -2.
            	if(hiCommand < 32 && loCommand > 31)
            	{
            		int watermark = (((hiCommand - 0) * 32) + (loCommand - 32));
	            	{
	                	Message m = mHandler.obtainMessage();
	                	m.arg1 = watermark;
	                	m.what = 1;
	                	mHandler.dispatchMessage(m);
	            	}
            	}
            	else
            	{
            		// what stays at its default of 0, so the -2 result is told apart from a code
            		// (what=1) only by arg1.
            		Message m = mHandler.obtainMessage();
                	m.arg1 = -2;
                	mHandler.dispatchMessage(m);
            	}
            }
        }
		
		/**
		 * AsyncTask calls this instead of onPostExecute after a cancel, so the recorder is
		 * released here as well.
		 */
		@Override
		protected void onCancelled()
		{
			Log.i("COMAIR", "RecordTask:onCancelled()");
			if (audioRecord != null) {
				audioRecord.release();
				audioRecord = null;
			}
		}
		/**
		 * Runs on the UI thread once the read loop has ended; it also drops messages with what 1
		 * or 2 that are still queued on the handler.
		 */
		@Override
		protected void onPostExecute(Void result)
		{
			Thread.currentThread().setName(" -AsyncTask  "
					+ this.getClass().getSimpleName() + ".onPostExecute "+this.getStatus()+" "+spawningActivity);
			Log.i("COMAIR", "RecordTask:onPostExecute()");
			audioRecord.release();
			audioRecord = null;
			
			//clear out all messages.
			mHandler.removeMessages(1);
			mHandler.removeMessages(2);
			Log.i("ComAirWrapper","onPostExecute() - isComAirRecording(): " + isComAirRecording());
			Log.i("ComAirWrapper","onPostExecute() - this.getStatus(): " + this.getStatus());
		}
		@Override
		protected void onPreExecute()
		{
			// Each read takes at most bufferSize samples, while the recorder's own buffer is ten
			// times that minimum.
			bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);	
			buffer = new short[bufferSize];
	    	
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					sampleRateInHz, channelConfig, audioFormat, bufferSize * 10);
			if (audioRecord != null) {}
			// The flag is set on the UI thread before doInBackground starts, so the read loop
			// runs.
			isRecording = true;

		}
	}
}
