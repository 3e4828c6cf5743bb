/*
 * Draws a random zigzag whose height follows the last audio level: the level is scaled to the view
 * height, twenty y values are picked around the vertical centre, and the points are joined with
 * green lines.
 */
package com.eltelor.furby;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** 
 * Draws a jittering line whose amplitude follows the current audio level.
 */
public class AudioMeter extends View
{	
	int numPoints = 20;
	int[] xPoint;
	int width, height;
	int level;
	int offset = 0;
	Paint paint = new Paint();
	
	public AudioMeter(Context con, AttributeSet attrs)
	{
		super(con, attrs);		
		paint.setStrokeWidth(4);
		paint.setColor(Color.GREEN);
		width = 0;
		height = 0;
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		if (canvas == null || paint == null)
		{
			return;
		}

		// scale the 16-bit level to the view height
		int newHeight = level * height / 32767;
		newHeight += 0;
		if (newHeight == 0)
			newHeight = 1;
		
		numPoints = 20;
		int midY = newHeight/2;
		int[] lineToDrawY = new int[numPoints];
		
		for (int i = 0; i < lineToDrawY.length; i++)
		{
			// The random factor runs from -1 up to just under 2.
			lineToDrawY[i] = (int)(midY * ((Math.random()*3.0f)-1)) + offset;
		}
				
		for (int i = 0; i <= lineToDrawY.length-1; i++)
		{
			if (i == lineToDrawY.length-1)
			{
				// The last point sits at x = width, so this final segment is a vertical line back
				// to the centre offset.
				canvas.drawLine(xPoint[i], lineToDrawY[i], (float) width, (float) offset, paint);
			}
			else
			{
				canvas.drawLine(xPoint[i], lineToDrawY[i], xPoint[i+1], lineToDrawY[i+1], paint);
			}
		}
	}
	
	/**
	 * onDraw reads xPoint, which is created here, so this must be called before the first draw.
	 */
	public void setDimensions(int w, int h)
	{
		width = w;
		height = h;
		
		xPoint = new int[numPoints];
		xPoint[0] = 0;
		for (int i = 1; i < (numPoints - 1); i++)
		{
			// Points are spaced width/20 apart; with a width of 400 the inner points run 20, 40 …
			// 360, and the last point is pinned at 400.
			xPoint[i] = (width / numPoints)*i;
		}
		xPoint[numPoints - 1] = width;
		
		offset = height/2;
	}
	
	public void setLevel(int l)
	{
		level = l;
	}
}
