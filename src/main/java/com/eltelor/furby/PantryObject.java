/*
 * Holds a pantry item's type, id and name, plus six per-character slots, each with a tone, a
 * return id and a return name. The slots live in three parallel arrays of length 6, indexed by the
 * constants BASE (0) through GOSSIP_QUEEN (5). Each set…Attributes method writes one slot in all
 * three arrays, and the getters read a slot by index. A slot never set holds 0 for its tone and id
 * and null for its name.
 */
package com.eltelor.furby;

public class PantryObject {
	
	/**
	 * The six indices 0 to 5 match the array length of 6 created in the constructor; BASE is an
	 * instance constant, the other five are static.
	 */
	final int BASE = 0;
	static final int PRINCESS = 1;
	static final int DIVA = 2;
	static final int WARRIOR = 3;
	static final int JOKER = 4;
	static final int GOSSIP_QUEEN = 5;
	
	private char itemType;
	private int itemID;
	private String itemName;
	/**
	 * tones, returnIDs and returnNames are parallel arrays: one index addresses the same character
	 * slot in all three.
	 */
	private int[] tones; // array index is character # that represents tone
	private int[] returnIDs;
	private String[] returnNames;


	public PantryObject(char itemType, int itemID, String itemName) {
		this.itemType = itemType;
		this.itemID = itemID;
		this.itemName = itemName;
		
		tones = new int[6];
		returnIDs = new int[6];
		returnNames = new String[6];
	}
	
	public int getItemID() {
		return this.itemID;
	}
	
	public String getItemName() {
		return this.itemName;
	}
	
	public char getItemType() {
		return this.itemType;
	}
	
	/**
	 * Any character outside 0 to 5 throws ArrayIndexOutOfBoundsException; the same holds for
	 * getReturnName and getTone.
	 */
	public int getReturnId(int character) {
		return this.returnIDs[character];
	}
	
	public String getReturnName(int character) {
		return this.returnNames[character];
	}
	
	public int getTone(int character) {
		return this.tones[character];
	}
	
	/**
	 * Writes slot 0 in all three arrays; calling it again overwrites the earlier values, as do the
	 * other setters for their own slots.
	 */
	public void setBaseAttributes(int tone, int id, String animatedMessage) {
		this.tones[this.BASE] = tone;
		this.returnIDs[this.BASE] = id;
		this.returnNames[this.BASE] = animatedMessage;
	}
	
	public void setDivaAttributes(int tone, int id, String animatedMessage) {
		this.tones[DIVA] = tone;
		this.returnIDs[DIVA] = id;
		this.returnNames[DIVA] = animatedMessage;
	}
	
	public void setGossipQueenAttributes(int tone, int id, String animatedMessage) {
		this.tones[GOSSIP_QUEEN] = tone;
		this.returnIDs[GOSSIP_QUEEN] = id;
		this.returnNames[GOSSIP_QUEEN] = animatedMessage;
	}
	
	public void setJokerAttributes(int tone, int id, String animatedMessage) {
		this.tones[JOKER] = tone;
		this.returnIDs[JOKER] = id;
		this.returnNames[JOKER] = animatedMessage;
	}
	
	public void setPrincessAttributes(int tone, int id, String animatedMessage) {
		this.tones[PRINCESS] = tone;
		this.returnIDs[PRINCESS] = id;
		this.returnNames[PRINCESS] = animatedMessage;
	}
	
	public void setWarriorAttributes(int tone, int id, String animatedMessage) {
		this.tones[WARRIOR] = tone;
		this.returnIDs[WARRIOR] = id;
		this.returnNames[WARRIOR] = animatedMessage;
	}
	
	@Override
	public String toString() {
		// Prints all six slots in index order; a slot never set shows tone and id 0 and the name
		// "null".
		return "itemType: " + this.itemType +
				" | itemID: " + this.itemID +
				" | itemName " + this.itemName +
				" | baseTone: " + this.tones[this.BASE] + 
				" | baseReturnID: " + this.returnIDs[this.BASE] + 
				" | baseReturnName: " + this.returnNames[this.BASE] +
				" | princessTone: " + this.tones[PRINCESS] + 
				" | princessReturnID: " + this.returnIDs[PRINCESS] + 
				" | princessReturnName: " + this.returnNames[PRINCESS] +
				" | divaTone: " + this.tones[DIVA] + 
				" | divaReturnID: " + this.returnIDs[DIVA] + 
				" | divaReturnName: " + this.returnNames[DIVA] +
				" | warriorTone: " + this.tones[WARRIOR] + 
				" | warriorReturnID: " + this.returnIDs[WARRIOR] + 
				" | warriorReturnName: " + this.returnNames[WARRIOR] +
				" | jokerTone: " + this.tones[JOKER] + 
				" | jokerReturnID: " + this.returnIDs[JOKER] + 
				" | jokerReturnName: " + this.returnNames[JOKER] +
				" | gossipQueenTone: " + this.tones[GOSSIP_QUEEN] + 
				" | gossipQueenReturnID: " + this.returnIDs[GOSSIP_QUEEN] + 
				" | gossipQueenReturnName: " + this.returnNames[GOSSIP_QUEEN];
	}

}
