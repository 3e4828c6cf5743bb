/*
 * Sizes and positions Android views against a 320x480 reference layout scaled to the screen width,
 * and picks pixel text sizes that fit a TextView's layout box. The image helpers decode a drawable
 * resource at a fixed density, scale its pixel size by deviceWidth/backgroundWidth, and turn
 * reference coordinates into RelativeLayout margins. The text helpers measure the view's text with
 * a scratch Paint set to a size taken from the layout height, then write a pixel size back to the
 * view. The group helpers run autoFitText on each TextView and keep the smallest or largest
 * result. placeItem refreshes the shared static deviceWidth and deviceHeight from the Context
 * before computing centred margins, so other readers of those fields see the values from the last
 * placeItem call.
 */
package com.eltelor.furby.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DisplayUtil
{
	/**
	 * Reference layout size. The xpos and ypos values passed to the layout-param helpers are both
	 * divided by the 320 width, so x and y margins scale by the same deviceWidth/320.
	 */
	public static final double IPHONE_LAYOUT_WIDTH = 320.0;
	public static final double IPHONE_LAYOUT_HEIGHT = 480.0;
	/**
	 * Fraction of a TextView's layout height, and in autoFitText also of its width, that counts as
	 * usable for text.
	 */
	public static final float HEIGHT_PAD_RATIO = 0.8F;
	private static final float NORMAL_FONT_HEIGHT = 50F;
	/**
	 * Content height is 1.5 times the width, the same as 480/320.
	 */
	static final double HEIGHT_WIDTH_RATIO = 1.5;
	/**
	 * Written by placeItem from the display metrics and read by getDisplayX and getDisplayY for
	 * offsets; each call overwrites them.
	 */
	public static int deviceWidth;
	public static int deviceHeight;
	public static float density;
	
	/**
	 * Chooses the screen corner that a ratio-shrunk layout is pinned to in
	 * getImageLayoutParamWithRatio.
	 */
	public static enum anchor_type{
		TOP_LEFT,
		TOP_RIGHT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT
	}

	
	
	
	/**
	 * Sets the width and 1.5 times that as the height, so 720 gives 1080. It changes the view's
	 * existing layout params in place, so the view must already have params.
	 */
	public static void setContentAreaDimension(View imgView, int deviceWidth)
	{
	        imgView.getLayoutParams().width = deviceWidth;
	        imgView.getLayoutParams().height = (int)(HEIGHT_WIDTH_RATIO * deviceWidth);	        
	}
	
	/*
	 * return width,height
	 */
	public static int[] returnImageSize(Context ctx,int resource)
	{
	        int[] imgSize = new int[2];
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // A 160 dpi target makes the returned size the resource's baseline pixel size rather
	        // than one scaled for the device's density.
	        options.inTargetDensity = 160;
	        // The whole bitmap is decoded only to read its size. decodeResource returns null for a
	        // resource it can't decode, and the next line would then throw.
	        Bitmap bmp=BitmapFactory.decodeResource(ctx.getResources(),resource, options);
	        imgSize[0] = bmp.getWidth();
	        imgSize[1] = bmp.getHeight();
	        return imgSize;
	 }
	
	public static int[] returnScaledImageSize(int[] imgSize, int backgroundWidth, int deviceWidth)
	{
		int[] scaledImgSize = new int[2];
		// Multiplying before dividing keeps precision in integer math. For example, a 100 px image
		// from a 640-wide background on a 1080-wide screen gives 100*1080/640 = 168.
		// backgroundWidth must be non-zero.
		scaledImgSize[0] = imgSize[0] * deviceWidth / backgroundWidth;
		scaledImgSize[1] = imgSize[1] * deviceWidth / backgroundWidth;
		return scaledImgSize;
	}
	
	public static int returnScaledCoordinates(int x, int backgroundWidth, int deviceWidth)
	{
		// The -1 start value is always replaced by the same proportional scaling as
		// returnScaledImageSize.
		int scaledCoordinate = -1;
		scaledCoordinate = x * deviceWidth / backgroundWidth;
		return scaledCoordinate;
	}
	
	/**
	 * Sizes the resource scaled from backgroundWidth to deviceWidth, then places its top-left
	 * corner with margins mapped from the 320-wide reference.
	 */
	public static RelativeLayout.LayoutParams getImageLayoutParam(Context ctx,int resource, int backgroundWidth, double xpos, double ypos, int deviceWidth)
	{
		int[] imageSize = returnImageSize(ctx, resource);
		int[] scaledImageSize = returnScaledImageSize(imageSize, backgroundWidth, deviceWidth);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
    			scaledImageSize[0], 
    			scaledImageSize[1]
    			);
		
		// Both margins divide by the reference width, not 480 for y, so they share one scale. For
		// example, xpos 160 and ypos 240 on a 1080-wide screen give margins 540 and 810.
		int marginx = (int)((xpos / IPHONE_LAYOUT_WIDTH) * (double)deviceWidth);
		int marginy = (int)((ypos / IPHONE_LAYOUT_WIDTH) * (double)deviceWidth);
    	layoutParams.setMargins(marginx, marginy, 0, 0);
    	
    	return layoutParams;
	}
	
	/**
	 * Variant for artwork that fills only a ratio-wide fraction of the screen and is pinned to one
	 * corner.
	 */
	public static RelativeLayout.LayoutParams getImageLayoutParamWithRatio(Context ctx,int resource, int backgroundWidth, double backgroundRatio, double xpos, double ypos, int deviceWidth, double ratio, anchor_type type)
	{
		// Dividing by ratio enlarges the reference width, so images shrink by ratio. For example,
		// 640 at ratio 0.5 becomes 1280 and the images come out half size.
		double adjustedBackgroundWidth = backgroundWidth / ratio; 
		
		int[] imageSize = returnImageSize(ctx, resource);
		int[] scaledImageSize = returnScaledImageSize(imageSize, (int)adjustedBackgroundWidth, deviceWidth);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
    			scaledImageSize[0], 
    			scaledImageSize[1]
    			);
		
		// Margins shrink by ratio too. The (int) cast truncates each margin before it is stored as
		// a double.
		double marginx = (int)((xpos / IPHONE_LAYOUT_WIDTH) * ratio * (double)deviceWidth);
		double marginy = (int)((ypos / IPHONE_LAYOUT_WIDTH) * ratio * (double)deviceWidth);	
		// Right anchors add the unused width deviceWidth*(1-ratio) to x. Bottom anchors add that
		// width times backgroundRatio to y, so backgroundRatio acts as height per unit of width.
		// For example, deviceWidth 1000, ratio 0.8 and backgroundRatio 1.5 give a 200 shift in x
		// and a 300 shift in y.
		switch(type)
		{
			case BOTTOM_RIGHT:
				marginx += (deviceWidth * (1 - ratio));
				marginy += deviceWidth * (1 - ratio) * backgroundRatio;
				break;
			case TOP_RIGHT:
				marginx += (deviceWidth * (1 - ratio));
				break;
			case BOTTOM_LEFT:
				marginy += deviceWidth * (1 - ratio) * backgroundRatio;
				break;
			case TOP_LEFT:
				break;
		}
    	layoutParams.setMargins((int)marginx, (int)marginy, 0, 0);
    	
    	return layoutParams;
	}
	
    /**
     * Maps the screen-layout size to a fixed number: small gives 36, normal gives 18, and any
     * other value, including large, xlarge and undefined, gives 14.
     */
    public static int getFontSize(int screenSize)
    {
    	int fontSize;
    	switch(screenSize)
    	{
    	case Configuration.SCREENLAYOUT_SIZE_SMALL:
    		fontSize = 36;
    		break;
    	case Configuration.SCREENLAYOUT_SIZE_NORMAL:
    		fontSize = 18;
    		break;
    	default:
    		fontSize = 14; 
    	}
    	return fontSize;
    }
	
    /**
     * Takes the usable height as a starting size and divides it by the square root of how much
     * wider the text is than the usable width. It applies the result in pixels and returns it. The
     * view needs layout params with explicit positive pixel sizes.
     */
    public static float autoFitText(TextView textView){
        String text = textView.getText().toString();
        Rect measureRect = new Rect();

        float paddedTextViewHeight;
        // With no top padding, the usable height is 80% of the layout height. Otherwise it is the
        // laid-out height minus the top padding counted twice, which is only meaningful after a
        // layout pass.
        if(textView.getPaddingTop() == 0)
        {
        	paddedTextViewHeight = HEIGHT_PAD_RATIO * textView.getLayoutParams().height;
        }
        else
        {
        	paddedTextViewHeight = textView.getHeight() - textView.getPaddingTop() * 2;  
        }

        float paddedTextViewWidth = (textView.getLayoutParams().width - textView.getPaddingLeft() - textView.getPaddingRight()) * HEIGHT_PAD_RATIO;
        Paint tempPaint = new Paint();
        tempPaint.setTypeface(textView.getTypeface());
        // At a size equal to the usable height, the measured width shows how many usable heights
        // wide the text is.
        tempPaint.setTextSize(paddedTextViewHeight);
        tempPaint.setAntiAlias(true);
        tempPaint.getTextBounds(text, 0, text.length(), measureRect);
        float textViewWidth = measureRect.width();
        
        float normallizationRatio = tempPaint.getTextSize() / Math.abs(tempPaint.getFontMetrics().ascent);
        double measuredTextWidth = tempPaint.measureText(textView.getText().toString()) / normallizationRatio;

        double widthRatio = measuredTextWidth / paddedTextViewWidth;
        
        // The square root shrinks the text only part of the way to the width. For example, text
        // 400 px wide at size 100 in a 100 px usable width gives sqrt(4) = 2 and a size of
        // 0.8*100/2 = 40, at which the text measures about 160 px.
        double sqrtLengthRatio = Math.sqrt(Math.abs(measureRect.width() / paddedTextViewWidth));

        float scaledTextSize = (float)((HEIGHT_PAD_RATIO * paddedTextViewHeight) / sqrtLengthRatio);

        // COMPLEX_UNIT_PX keeps the value from being multiplied by the scaled density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,scaledTextSize);
        tempPaint.setTextSize(scaledTextSize);
        
        float bottom = tempPaint.getFontMetrics().bottom;
        float top = tempPaint.getFontMetrics().top;
        float ascent = tempPaint.getFontMetrics().ascent;
        float descent = tempPaint.getFontMetrics().descent;
        float leading = tempPaint.getFontMetrics().leading;
        
        return scaledTextSize;
    }
    
    /**
     * Fits the text on one line by scaling the size in inverse proportion to its width, then caps
     * it so the font's ascent is no taller than the usable height.
     */
    public static float fitTextSingleLine(TextView textView){
        String text = textView.getText().toString();
        Rect measureRect = new Rect();

        float paddedTextViewHeight;

        paddedTextViewHeight = HEIGHT_PAD_RATIO * textView.getLayoutParams().height;
        
        // Unlike autoFitText, the full padded width is used here, with no 0.8 factor.
        float paddedTextViewWidth = (textView.getLayoutParams().width - textView.getPaddingLeft() - textView.getPaddingRight());
        Paint tempPaint = new Paint();
        tempPaint.setTypeface(textView.getTypeface());
        tempPaint.setTextSize(paddedTextViewHeight);
        tempPaint.setAntiAlias(true);
        
        // Text size divided by ascent height. Multiplying the usable height by this gives the size
        // at which the ascent exactly fills that height.
        float normallizationRatio = tempPaint.getTextSize() / Math.abs(tempPaint.getFontMetrics().ascent);
        
       double normalizedTextWidth = tempPaint.measureText(textView.getText().toString()) / normallizationRatio ;
       
       double measuredTextWidth = tempPaint.measureText(textView.getText().toString());
       
       tempPaint.getTextBounds(text, 0, text.length(), measureRect);
       double measuredTextWidth2 = measureRect.width();
       
       float bottom = tempPaint.getFontMetrics().bottom;
       float top = tempPaint.getFontMetrics().top;
       float ascent = tempPaint.getFontMetrics().ascent;
       float descent = tempPaint.getFontMetrics().descent;
       float leading = tempPaint.getFontMetrics().leading;
       
       double lengthRatio = measuredTextWidth / paddedTextViewWidth;
       
       // Width grows linearly with size, so this lands the text at 80% of the usable width. For
       // example, usable height 80, width 200 and text 400 px wide give ratio 2 and size 0.8*80/2
       // = 32, where the text measures 160 px.
       float scaledTextSize = (float)((HEIGHT_PAD_RATIO * paddedTextViewHeight) / lengthRatio);
       
       //the smallest between the two
       float normallizedTextViewHeight = paddedTextViewHeight * normallizationRatio;
       // Keeps whichever is smaller: the width-based size or the ascent-based cap.
       scaledTextSize = scaledTextSize > normallizedTextViewHeight?normallizedTextViewHeight:scaledTextSize;
       
       textView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,scaledTextSize);
       
        return scaledTextSize;
    }
    
    /**
     * Uses a caller-chosen height fraction and 70% of the layout width, and applies the
     * square-root shrink. For example, heightScale 0.5, height 100, width 200 and text 280 px wide
     * give a usable height of 50, a usable width of 140, ratio 2 and a size of about 35.4. Text
     * narrower than 140 would compute a size above 50 and is capped at 50.
     */
    public static float autoFitText(TextView textView, float heightScale){
    	float padHeightScale = heightScale;

        float paddedTextViewHeight;

        paddedTextViewHeight = padHeightScale * textView.getLayoutParams().height;

        
        float paddedTextViewWidth = .7f * textView.getLayoutParams().width;
        Paint tempPaint = new Paint();
        tempPaint.setTypeface(textView.getTypeface());
        tempPaint.setTextSize(paddedTextViewHeight);
        tempPaint.setAntiAlias(true);
        
        double measuredTextWidth = tempPaint.measureText(textView.getText().toString());
        
        double lengthRatio = measuredTextWidth / paddedTextViewWidth;
        double sqrtLengthRatio = Math.sqrt(lengthRatio);
        float scaledTextSize = (float)(paddedTextViewHeight / sqrtLengthRatio);
        
       //the smallest between the two
       scaledTextSize = scaledTextSize > paddedTextViewHeight?paddedTextViewHeight:scaledTextSize;
       
       textView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,scaledTextSize);
       
        return scaledTextSize;
    }    

    /**
     * Loads both font assets on every call and applies PT Sans for language ids 13, 7 and 14, or
     * Populaire for any other id. It returns the typeface it applied.
     */
    public static Typeface setHelpFont(Context helpContext, TextView textView, int LanguageID){


        Typeface font = Typeface.createFromAsset(helpContext.getAssets(), "fonts/Populaire.ttf");
        Typeface Ptsans6 = Typeface.createFromAsset(helpContext.getAssets(), "fonts/ptsans6.ttf");

        // these language ids use the PT Sans font
        if(LanguageID == 13 || LanguageID == 7 || LanguageID == 14)
        {
        	textView.setTypeface(Ptsans6);
        	font = Ptsans6;
        }
        else
        {
        	textView.setTypeface(font);
        }
        
        return font;
        
    }
    
    /**
     * Calls autoFitText on each direct TextView child, which changes their sizes as a side effect.
     * Buttons count as well, since they are TextViews. Returns the smallest pixel size, or 10000
     * when there are no TextViews.
     */
    public static float getMinAutoFitTextSize(ViewGroup vg)
    {
    	float minTextSize = 10000F;
    	
    	for(int i = 0; i < vg.getChildCount(); i++)
    	{
    		View v = vg.getChildAt(i);
    		if(v instanceof TextView)
    		{
    			autoFitText((TextView)v);
    			float size = ((TextView)v).getTextSize();
    			if(size < minTextSize)
    				minTextSize = size;
        	}
    	}
    	
    	return minTextSize;
    }
    
    /**
     * Same pass as the minimum version, but returns the largest size, or 0 when there are no
     * TextViews.
     */
    public static float getMaxAutoFitTextSize(ViewGroup vg)
    {
    	float maxTextSize = 0F;
    	
    	for(int i = 0; i < vg.getChildCount(); i++)
    	{
    		View v = vg.getChildAt(i);
    		if(v instanceof TextView)
    		{
    			autoFitText((TextView)v);
    			float size = ((TextView)v).getTextSize();
    			if(size > maxTextSize)
    				maxTextSize = size;
        	}
    	}
    	
    	return maxTextSize;
    }
    
    public static float getMaxAutoFitTextSize(View... v)
    {
    	float maxTextSize = 0F;
    	
    	for(View tv: v)
    	{
    		if(tv instanceof TextView)
    		{
    			autoFitText((TextView)tv);
    			float size = ((TextView)tv).getTextSize();
    			if(size > maxTextSize)
    				maxTextSize = size;
        	}
    	}
    	
    	return maxTextSize;
    }
    
    /**
     * Fits each TextView, then gives all of them the largest fitted size, which is larger than
     * what autoFitText chose for the others.
     */
    public static void setMaxTextSize(View... v)
    {
    	float size = getMaxAutoFitTextSize(v);
    	
    	for(View tv: v)
    	{
    		if(tv instanceof TextView)
    		{
    			((TextView)tv).setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        	}
    	}
    }
    
    public static float getMinAutoFitTextSize(View... v)
    {
    	float minTextSize = 10000F;
    	
    	for(View tv: v)
    	{
    		if(tv instanceof TextView)
    		{
    			autoFitText((TextView)tv);
    			float size = ((TextView)tv).getTextSize();
    			if(size < minTextSize)
    				minTextSize = size;
        	}
    	}
    	

    	return minTextSize;
    }
    
    /**
     * Gives every TextView the smallest fitted size, so each stays at or below the size fitted for
     * it.
     */
    public static void setMinTextSize(View... v)
    {
    	float size = getMinAutoFitTextSize(v);
    	
    	for(View tv: v)
    	{
    		
    		if(tv instanceof TextView)
    		{
    			((TextView)tv).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        	}
    	}
    }
 
    public static void placeItem(View item, View v, double x, double y, double w, double h, Context ctx)//item is the item to be drawn, v is the canvas or bounding box to be used as a reference, x,y are percentage locations of the item relative to the canvas, w,h are percentage width and height of the item relative to the canvas
    {
    	int viewWidth, viewHeight;
    	
    	// The metrics already reflect the current rotation, so both orientation branches read
    	// width and height the same way.
    	DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		Configuration c = ctx.getResources().getConfiguration();
		int orientation = c.orientation;
    	
		if (orientation == 2)
		{
			deviceWidth = ((DisplayMetrics) metrics).widthPixels;
			deviceHeight = ((DisplayMetrics) metrics).heightPixels;
			Log.e("DisplayUtil", "(landscape) orientation: " + orientation);
		}
		else
		{
			deviceWidth = ((DisplayMetrics) metrics).widthPixels;
			deviceHeight = ((DisplayMetrics) metrics).heightPixels;
			Log.e("DisplayUtil", "(portrait) orientation: " + orientation);
		}
    	


		density = ((DisplayMetrics) metrics).density;
		
		//get the width and height of the bounding view
 		if(v != null)
		{
			// Prefers the reference view's layout-param size. MATCH_PARENT or WRAP_CONTENT
			// (negative values) or 0 fall back to the measured size, which is 0 before the first
			// measure pass.
			viewWidth = v.getLayoutParams().width;
			viewHeight = v.getLayoutParams().height;
			if (viewWidth < 1 || viewHeight < 1)
			{
				Log.e("DisplayUtil", "placeItem - getMeasuredWidth");
				viewWidth = v.getMeasuredWidth();
				viewHeight = v.getMeasuredHeight();
			}
		
		}
		else
		{
			viewWidth = deviceWidth;
			viewHeight = deviceHeight;
		}
 		
		double actionBarHeight = 50;
		
		double actionBarScale = actionBarHeight/(double)deviceHeight * .1;
		
		// calcX adds half the gap between the screen and reference widths, which centres the
		// reference horizontally; calcY has no offset. For example, screen 1080, view 900 and x
		// 0.5 give 450 + 90 = 540.
		int calcX =	getDisplayX(x,viewWidth,viewHeight);
		int calcY =	getDisplayY(y,viewWidth,viewHeight);
			
		// If either dimension exceeds 1, both are taken as pixels. For example, w 200 and h 100 at
		// calcX 540 give a 200x100 box with a left margin of 440.
		if(h > 1 || w > 1)	//absolute width and height calcuations
		{
			int centerOffsetW = (int) (w/2);
			int centerOffsetH = (int) (h/2);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w,(int)h);
			params.width = (int) w;
			params.height = (int) h;
			params.leftMargin = calcX - centerOffsetW;  //layout the object along the top left boundary, separate the centerpoint of the object by the object width divided by two
			params.topMargin = calcY - centerOffsetH;   //layout the object along the top left boundary, separate the centerpoint of the object by the object height divided by two
			item.setLayoutParams(params);
		}
		else if(item instanceof ImageButton || item instanceof Button || item instanceof RelativeLayout || item instanceof ImageView)
		{
			int centerOffsetW;
			int centerOffsetH;
			
			double itemWidth;
			double itemHeight;
			
			if(h == -1 && w != -1)  //if the desired item height is listed as -1, calculate a scaled height based upon the absolute width
			{
				itemWidth = w * viewWidth;
				// Keeps the aspect ratio of the background or the layout params. For example,
				// width 300 with a 200x100 background gives a height of 150.
				itemHeight = getScaledHeight(item, (int)itemWidth);
			}
			else if(h != -1 && w == -1) //if the desired item width is listed as -1, calculate a scaled width from the item's layout size
			{
				itemHeight = h * viewHeight;
				itemWidth = getScaledWidth(item);
			}
			else if(w == -1 && h == -1) //if the item width and height are listed as -1, use the item's current width and height
			{
				// getWidth and getHeight are 0 until the item has been laid out.
				itemWidth = item.getWidth();
				itemHeight = item.getHeight();
			}
			else	//if both height and width are listed as a relative ration, use standard width and height calculations
			{
				itemWidth = w * viewWidth;
				itemHeight = h * viewHeight;
			}
			
			centerOffsetW = (int) (itemWidth/2);
			centerOffsetH = (int) (itemHeight/2);
			
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)itemWidth,(int)itemHeight);
			
			params.width = (int) itemWidth;
			params.height = (int) itemHeight;
			params.leftMargin = calcX - centerOffsetW;  //layout the object along the top left boundary, separate the centerpoint of the object by the object width divided by two
			params.topMargin = calcY - centerOffsetH;   //layout the object along the top left boundary, separate the centerpoint of the object by the object height divided by two
			item.setLayoutParams(params);
		}
		else if(item instanceof TextView)
		{
			// TextViews are placed from v's own margins plus fractions of v's size, not from calcX
			// and calcY, so there is no screen-centring offset. v must be non-null and have
			// RelativeLayout params.
			double itemWidth = w*viewWidth;
			double itemHeight = h*viewHeight;
			
			RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) itemWidth,(int) itemHeight);
			params.width = (int)itemWidth;
			params.height = (int)itemHeight;
			params.leftMargin = viewParams.leftMargin + (int) (viewWidth * x) - (int) (itemWidth / 2) ;
			params.topMargin = viewParams.topMargin + (int) (viewHeight * y) - (int) (itemHeight / 2) ;
			item.setLayoutParams(params);
		}
		else if(item instanceof HorizontalScrollView)
		{
			// Scroll views take fractional sizes only, centred on calcX and calcY.
			double itemWidth = w*viewWidth;
			double itemHeight = h*viewHeight;
			
			int centerOffsetW = (int) (itemWidth/2);
			int centerOffsetH = (int) (itemHeight/2);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) itemWidth,(int) itemHeight);
			params.width = (int)itemWidth;
			params.height = (int)itemHeight;
			params.leftMargin = calcX - centerOffsetW;
			params.topMargin = calcY - centerOffsetH;
			item.setLayoutParams(params);
		}
		Log.e("Video_Test", "so I can see layoutParams");
    }
    
    private static int getDisplayX(double viewX, View v)			//returns the x position on the entire screen relative to the top left corner of the item passed in, a ratio float between 0 and 1
    {
    	// Same as the int overload, but reads the reference width from v's layout params.
    	int viewWidth = v.getLayoutParams().width;
    	int height = v.getLayoutParams().height;
    		
        int positionInViewArea = (int) (viewWidth * viewX);			//finds the x position within the bounding box, relative to the top left corner
        int offsetX = (deviceWidth - viewWidth)/2;					//finds the x offset to produce the full screen position of the text
        
        return positionInViewArea + offsetX;
    }


    private static int getDisplayX(double viewX, int w, int h)			//returns the x position on the entire screen relative to the top left corner of the item passed in, a ratio float between 0 and 1
    {
    	int viewWidth = w;
    	int viewHeight = h;
    		
        int positionInViewArea = (int) (viewWidth * viewX);			//finds the x position within the bounding box, relative to the top left corner
        // This is negative when the reference is wider than the screen, which shifts the position
        // left.
        int offsetX = (deviceWidth - viewWidth)/2;					//finds the x offset to produce the full screen position of the text
        
        return positionInViewArea + offsetX;
    }
    
    /**
     * Returns viewY times v's layout-param height, measured from the top of the reference area.
     */
    private static int getDisplayY(double viewY, View v, View item)
    {
    	int viewWidth = v.getLayoutParams().width;
    	int viewHeight = v.getLayoutParams().height;
    	
    	int width = item.getLayoutParams().width;
    	int height = item.getLayoutParams().height;
    	
    	double viewAspect = (double)(viewHeight)/(double)(viewWidth);
    	double aspectRatio = 1;
    	
        int positionInViewArea = (int) (viewHeight * aspectRatio * viewY);
        int centerOffsetY = (deviceHeight - viewHeight) / 2; 
        int offsetY;

        
        offsetY = 0;
        	
        return positionInViewArea + offsetY;
    }
    
    private static int getDisplayY(double viewY, int w, int h)
    {
    	int viewWidth = w;
    	int viewHeight = h;
    	
    	
    	double viewAspect = (double)(viewHeight)/(double)(viewWidth);
    	double aspectRatio = 1;
    	
        // aspectRatio is 1 and offsetY is 0, so the result is just viewY times the height. For
        // example, 0.25 of 1600 gives 400.
        int positionInViewArea = (int) (viewHeight * aspectRatio * viewY);
        int centerOffsetY = (deviceHeight - viewHeight) / 2; 
        int offsetY;

        
        offsetY = 0;
        	
        return positionInViewArea + offsetY;
    }
    
    /**
     * Converts a width into a height using the background drawable's intrinsic aspect ratio, or
     * the layout params' ratio when there is no background. It sets the shared density field to 1.
     */
    private static int getScaledHeight(View item, int w)
    {
    	int itemW, itemH;
    	
    	if(item.getBackground() == null)
    	{
    		itemW = item.getLayoutParams().width;
    		itemH = item.getLayoutParams().height;
    	}
    	else
    	{
    		itemW = item.getBackground().getIntrinsicWidth();
    		itemH = item.getBackground().getIntrinsicHeight();
    	}
    	
    	
        double aspectRatio = itemH / (double) itemW;
        int scaledHeight = (int)(w * aspectRatio);
        
        
        density = 1;
        
        
        int scaledHeightDensity = (int) (scaledHeight * density);
        return scaledHeightDensity;
    }
    
    /**
     * Returns the item's layout-param width unchanged, and also sets the shared density field to
     * 1.
     */
    private static int getScaledWidth(View item)
    {
    	int w, h;
    	w = item.getLayoutParams().height;
    	h = item.getLayoutParams().width;
    	
        double sizeRatio = w / (double) h;
        double aspectRatio = 1;
        int scaledWidth = (int)(h * aspectRatio);
        
        
        density = 1;
        
        int scaledWidthDensity = (int) (scaledWidth * density);
        return scaledWidthDensity;
    }
    
    
}
