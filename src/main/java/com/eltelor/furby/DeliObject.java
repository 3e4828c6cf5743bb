/*
 * Holds one deli item's name with a flavor id and weight and a texture id and weight, exposed only
 * through getters, along with integer code constants.
 */
package com.eltelor.furby;

public class DeliObject {

	/**
	 * Texture-named codes run 0 to 3 in value order CRUNCH, CHOMP, NIBBLES, SLURP.
	 */
	final static int CHOMP = 1;
	final static int CRUNCH = 0;
	final static int NIBBLES = 2;
	final static int SLURP = 3;

	/**
	 * These codes span 0 to 10, and HOT and GLUG both equal 4, so comparing values cannot tell
	 * them apart.
	 */
	final static int LIKE = 0;
	final static int DISLIKE = 1;
	final static int SOUR = 3;
	final static int SWEET = 2;
	final static int GLUG = 4;
	final static int COLD = 5;
	final static int SPICY = 6;
	final static int REFRESHING = 7;
	final static int CAFFEINATED = 8;
	final static int HOT = 4;
	final static int SPITTING_OUT = 9;
	final static int THROWING_UP = 10;

	private String itemName;
	private int flavorId, flavorWeight, textureId, textureWeight;

	/**
	 * Arguments are stored exactly as given, with no range or null checks.
	 */
	public DeliObject(String name, int flavorIdent, int flavorW, int textureIdent, int textureW) {
		itemName = name;
		flavorId = flavorIdent;
		flavorWeight = flavorW;
		textureId = textureIdent;
		textureWeight = textureW;
	}

	public int getFlavorId() {
		return flavorId;
	}

	public int getFlavorWeight() {
		return flavorWeight;
	}

	public String getName() {
		return itemName;
	}

	public int getTextureId() {
		return textureId;
	}

	public int getTextureWeight() {
		return textureWeight;
	}

	public String toString() {
		return "deli item name: " + itemName + " | flavorId: " + flavorId + " | flavor weight: " + flavorWeight + " | texureId: " + textureId + " |  texture weight: " + textureWeight;
	}

}
