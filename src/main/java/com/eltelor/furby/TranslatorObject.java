/*
 * Holds one translator phrase entry: an id, an audio id, the English and Furbish text and the
 * audio length, all set once in the constructor and then only read through getters.
 */
package com.eltelor.furby;

public class TranslatorObject {
	
	private int objectId;
	private String audioId;
	private String englishPhrase;
	private String furbishPhrase;
	private float audioDuration;

	public TranslatorObject(int id, String aId, String english,String furbish, float duration){
		objectId = id;
		audioId = aId;
		
		englishPhrase = english;
		furbishPhrase = furbish;
		audioDuration = duration;		
	}
	    
    public int getId(){
    	return objectId;
    }
    
    public String getAudioId(){
    	return audioId;
    }
    
    public String getEnglish(){
    	return englishPhrase;
	}
    
    public String getFurbish(){
    	return furbishPhrase;
	}

    public float getDuration(){
    	return audioDuration;
	}
    
    /**
     * Lists every field with a label, for logging.
     */
    public String toString(){
	    	return "id is: "+ objectId + " audioId is: " + audioId + " englishPhrase is: " + englishPhrase + " furbishPhrase is: " + furbishPhrase + " duration is: " + audioDuration;
	 }
	    
}
