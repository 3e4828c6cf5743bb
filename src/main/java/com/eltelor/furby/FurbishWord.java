/*
 * Holds one Furbish word entry as public fields, namely its index, letter, Furbish and language
 * text, and sound and image file names, with a toString that joins them all into one labelled
 * line.
 */
package com.eltelor.furby;

/* A container for a Furbish word
 */
public class FurbishWord {

	public int index;
	public String letter; 
	public String furbishText;
	public String languageText;
	public String soundFile;
	public String imageFile;
    
	public FurbishWord(int in, String let, String ft, String lt, String sndF, String imgF){
		index = in;
		letter = let;
		furbishText = ft;
		languageText = lt;
		soundFile = sndF;
		imageFile = imgF;	
	}
	
	public String toString(){
		  
		return "index: " + index +
		" letter: " +  letter +
		" furbishText: " + furbishText +
		" languageText: " + languageText + 
		" soundFile: " + soundFile +
		" imageFile: " + imageFile;  
	}
}
