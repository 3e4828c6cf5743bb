package com.eltelor.furby;

import android.content.Context;

import com.localytics.android.LocalyticsSession;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

	private static final String FURBY_LOCALYTICS_KEY =
	"YOUR_LOCALYTICS_APP_KEY";

	private static LocalyticsSession mLocalityicsSession = null;
	/**
	 * Indexed by personality ID minus 900, so IDs 900 to 911 map to these twelve names.
	 * NUM_PERSONALITES must stay equal to the array length.
	 */
	private static final String[] PERSONALITIES = {"base", "princess", "diva", "warrior", "joker", "gossipqueen", "snuggleby", "sassby", "scoffby", "chuckleby", "gassby", "lateby" };
	public static final int NUM_PERSONALITES = 12;

	public static final String[] LANGUAGES  = {"English","French", "Chinese",  "Japanese", "Spanish", "German", "Dutch",
		"Russian", "Korean", "Danish", "Finnish", "Norwegian", "Swedish", "Polish", "Portuguese", "Turkish", "Italian"};


	public static final String[] THEMES = {"base", "winter", "valentines", "spring", "summer", "fall" };

	public static final String[] MODENAMES = {"landing", "pantry", "deli", "translator", "dictionary", "video_maker", "voice_changer", "boombox", "sleep", "settings", "info", "learn_more", "privacy_policy", "boom_ad" };


	//==============================================================================
	// ANALYTICS TRACKING VARIABLES
	//==============================================================================

	/**
	 * Keep track of how many times furby didn't recognize a sound (pantry)
	 */
	public static int ANALYTICS_pantryFail;
	/**
	 * Keep track of how many times furby didn't recognize a sound (deli)
	 */
	public static int ANALYTICS_deliFail;
	/**
	 * Keep track of how many times furby didn't recognize a sound (translator)
	 */
	public static int ANALYTICS_translatorFail;
	/**
	 * Total attempts at making furby recognize a sound(pantry)
	 */
	public static int ANALYTICS_pantryTotal;
	/**
	 * Total attempts at making furby recognize a sound(deli)
	 */
	public static int ANALYTICS_deliTotal;
	/**
	 * Total attempts at making furby recognize a sound(translator)
	 */
	public static int ANALYTICS_translatorTotal;
	/**
	 * boolean set after successfully connecting to Furby.
	 * once set to true will remain set to true through the end of the application
	 */
	public static Boolean ANALYTICS_connectedToFurby;


	//=============================================================================
	// DATA FOR CALCULATING TIME ELAPSED IN EACH MODE OF FURBY APP
	//=============================================================================
	public static long mStartTime;
	/**
	 * Index into MODENAMES. The value -1, set by getInstance, means no mode has been chosen, and
	 * tagTimeSpentInActivity then tags nothing.
	 */
	public static int mCurActivityMode;
	
	
	private static Analytics _instance=null;
	/**
	 * Only the first call resets the counters, connection flag, start time and mode, and opens the
	 * session. Later calls ignore theContext and return the same instance. synchronized keeps two
	 * first callers from opening two sessions.
	 */
	public static synchronized Analytics getInstance(Context theContext)
	{
		if (_instance == null)
		{
			_instance=new Analytics();
			Logger.log("Analytics", "instance was null, creating new instance");
			ANALYTICS_pantryFail = 0;
			ANALYTICS_pantryTotal = 0;
			ANALYTICS_deliFail = 0;
			ANALYTICS_deliTotal = 0;
			ANALYTICS_translatorFail = 0;
			ANALYTICS_translatorTotal = 0;
			ANALYTICS_connectedToFurby = false;
			mStartTime = System.nanoTime();
			Analytics.mCurActivityMode = -1;
			openSession(theContext);
		}
		return _instance;
	}
	
	private Analytics() {

	}
	
	/**
	 * Tags the time spent in the current mode, bucketed, with a "_with_furby"
	 * suffix once a Furby has been connected.
	 */   
	public static void tagTimeSpentInActivity(){
		// Out-of-range modes, including the initial -1, are dropped rather than used to index
		// MODENAMES.
		if(Analytics.mCurActivityMode < 0 || Analytics.mCurActivityMode >= Analytics.MODENAMES.length){return;}

		String _timeSpentStr = "time_spent_in_" + MODENAMES[Analytics.mCurActivityMode];
		if(Analytics.ANALYTICS_connectedToFurby){_timeSpentStr += "_with_furby";}
		
		// nanoTime is monotonic, so wall-clock changes do not distort the interval. A zero
		// interval tags nothing.
		long _interval = System.nanoTime() - mStartTime;

		// Integer division truncates to whole seconds. For example, 90.7e9 ns becomes 90, which is
		// tagged "1 - 3 minutes".
		if(_interval > 0)
			tagEvent(_timeSpentStr, "interval", bucketTimeElapsed(_interval / (1000*1000*1000)));
	}
	/**
	 * Resets the start time used for time-spent tracking.
	 */   
	public static void setStartTime() {
		mStartTime = System.nanoTime();
	}
	/**
	 * 	MODE NUMBERS: A modal place holder in order to effectively put a label on what mode is being chosen or changed to.
	 * Indexes into MODENAMES, starts at 0, ends at 13.
	 * 
	 */   
	public static void setActivityMode(int _mode) {
		Analytics.mCurActivityMode = _mode;
	}
	
	public static void openSession(Context theContext){
		// open session
		Logger.log("Analytics", "opening session");
		mLocalityicsSession = new LocalyticsSession(theContext, FURBY_LOCALYTICS_KEY);
		mLocalityicsSession.open();
		mLocalityicsSession.upload();
	}
	
	/**
	 * Closes the session and uploads the collected data.
	 */   
	public static void closeSession() {
		// Closing before uploading lets the upload include the session just closed.
		if(mLocalityicsSession!= null){
			// close session
			Logger.log("Analytics", "closing session");
			mLocalityicsSession.close();
			mLocalityicsSession.upload();
		}else{
			Logger.log("Analytics", "closing session - session was null");
		}
	}
	
	/**
	 * Reopens the existing session.
	 */   
	public static void resumeSession(){
		// This only reopens the session. Unlike openSession and closeSession, it does not upload.
		if(mLocalityicsSession!= null){
			// open
			Logger.log("Analytics", "resuming session");
			mLocalityicsSession.open();
			
		}else{
			Logger.log("Analytics", "resuming session - session was null");
		}
	}
	
	/**
	 * 
	 * tagEvent
	 * Tag an event by name, without attributes
	 * @param _eventStr
	 */   
	public static void tagEvent(String _eventStr) {
		// openSession must have run first, normally through getInstance, since the session is used
		// directly here.
		mLocalityicsSession.tagEvent(_eventStr);
		Logger.log("Analytics", "Tag Event: " + _eventStr);
	}
	
	/**
	 * 
	 * tagEvent
	 * Tag an event by name, with attributes
	 * @param _eventStr
	 * @param attributes
	 */   
	public static void tagEvent(String _eventStr, Map<String, String> attributes) {
		mLocalityicsSession.tagEvent(_eventStr, attributes);
		Logger.log("Analytics", "Tag Event (with attributes): " + _eventStr + attributes.entrySet());
	}
	
	/**
	 * Wraps a single key/value pair. The event is logged both here and by the two-argument
	 * overload.
	 */
	public static void tagEvent(String eventName, String keyName, String valueName) {
		Map<String,String> attributes = new HashMap<String,String>();
		attributes.put(keyName, valueName);
		tagEvent(eventName, attributes);
		Logger.log("Analytics", "EVENT: " + eventName + " - KEY: " + keyName + " VALUE: " + valueName);
    }
	
	/**
	 * Bucket time spent in activity into a labeled range.
     * @param _seconds time spent, in seconds
     * @return label of the range the time falls into
     */   
	public static String bucketTimeElapsed(double _seconds) {
		String _bucket;

		// Each bound is exclusive. Exactly 60 seconds gives "31 - 60 seconds" and exactly 3600
		// gives "30 - 60 minutes". Negative values fall through to "0 - 10 seconds".
		if (_seconds > 60*60)
			_bucket = "> 1 hour";
		else if(_seconds > 60*30)
			_bucket = "30 - 60 minutes";
		else if (_seconds > 60*10)
			_bucket = "10 - 30 minutes";
		else if (_seconds > 60*3)
			_bucket = "3 - 10 minutes";
		else if (_seconds > 60)
			_bucket = "1 - 3 minutes";
		else if (_seconds > 30)
			_bucket = "31 - 60 seconds";
		else if (_seconds > 10)
			_bucket = "11 - 30 seconds";
		else
			_bucket = "0 - 10 seconds";

		return _bucket;
	}

	/**
	 * Sends information on attempting to sniff and recognized
	 * a new built in personality number.
	 * @param _personalityID
	 */   
	public static void tagPersonality(int _personalityID, int _currentPersonalityID) {
		// This is set before the checks, so even a repeated or out-of-range ID marks the Furby as
		// connected. Later time-spent events then get the "_with_furby" suffix.
		ANALYTICS_connectedToFurby = true;
		
		// An unchanged personality tags nothing.
		if(_personalityID == _currentPersonalityID) {
			return;
		}
		if(_personalityID < 900 || _personalityID > 911) {
			return;
		}

		// For example, ID 903 gives index 3 and is tagged "personality_warrior".
		String _newPersonalityStr = "personality_" + PERSONALITIES[_personalityID - 900];
		tagEvent(_newPersonalityStr);
		Logger.log("Analytics", "logging new personality event : " + _newPersonalityStr);
		
	}

}
