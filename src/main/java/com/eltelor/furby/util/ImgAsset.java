/*
 * Pairs an image resource id with the x/y position ImageGroup uses to lay out that image.
 */
package com.eltelor.furby.util;

public class ImgAsset {
	int resId;
	int x, y;

	public ImgAsset(int res, int xPos, int yPos) {
		this.resId = res;
		this.x = xPos;
		this.y = yPos;
	}
}
