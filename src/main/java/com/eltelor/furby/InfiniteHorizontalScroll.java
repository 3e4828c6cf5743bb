/*
 * Builds a horizontal strip of columnCount square images that scrolls with no reachable end. The
 * views sit in a LinearLayout padded by ten thousand image widths on each side. As the user
 * scrolls, onScrollChanged moves the view that leaves one end over to the other end. Each swap
 * method moves one child, shifts both paddings by one image width so the remaining children keep
 * their content positions, re-reads the middle child as firstChild and steps the wrapping indices
 * into imageResourceList. onTouch only records touch state, while checkSnapPosition and isFinished
 * let callers settle the strip and tell when it has stopped.
 */
package com.eltelor.furby;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class InfiniteHorizontalScroll extends HorizontalScrollView implements View.OnTouchListener{


	private static final String TAG = InfiniteHorizontalScroll.class.getSimpleName();

	
	LinearLayout contentWrapper;
	int imageDimension;
	
		
	
	/**
	 * Reused buffer for getLocationOnScreen; index 0 holds firstChild's screen x.
	 */
	int[] childPos;
	
	ArrayList<String> imageResourceList;
	ArrayList<ImageView> imageList;
	
	int paddingLeft;
	int paddingRight;
	
	int columnCount;
	int numItemsOnScreen;
	int middleElement;
	String prefix;
	
	ImageView firstChild;
	
	int displayOffset;
	/**
	 * Indices into imageResourceList of the images at the strip's two ends, each wrapping within 0
	 * to size-1.
	 */
	int firstItemIndex;
	int lastItemIndex;
	
	int deviceWidth;
	int deviceHeight;
	
	/**
	 * Pixels per scroll step at or below which onScrollChanged treats the strip as stopped.
	 */
	final int SLOW_DOWN_THRESH = 2;
	
	boolean stateChanged = false;
	
	/**
	 * Starts true, so isFinished reports false until a scroll step of SLOW_DOWN_THRESH pixels or
	 * less is seen.
	 */
	boolean currentlyScrolling = true;
	boolean currentlyTouching = false;
	
	boolean firstItemTouched = false;

	
	public InfiniteHorizontalScroll(Context context, ArrayList<String> imageResources, View.OnClickListener ocl, int height, int numVisable, int numColumns, int offset, int screenSize) {
		super(context);


		columnCount = numColumns;
		numItemsOnScreen = numVisable;
		displayOffset = offset;



		deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
		deviceHeight = context.getResources().getDisplayMetrics().heightPixels;

		
		// Square side in pixels, integer-divided: a 1080-pixel-wide display with numVisable 5
		// gives 216, and numVisable 0 throws ArithmeticException.
		imageDimension = deviceWidth / numItemsOnScreen;
		
		Logger.log(TAG, "deviceHeight is: " + deviceHeight + " | deviceWidth is: " + deviceWidth);
		Logger.log(TAG, "image dimension is:" + imageDimension);

		
		
		setOnTouchListener(this);

		setSmoothScrollingEnabled(true);

		contentWrapper = new LinearLayout(context);
		contentWrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, height));
		contentWrapper.setOrientation(LinearLayout.HORIZONTAL);
		
		// large side padding lets the strip scroll in either direction practically without end
		paddingLeft = imageDimension * 10000;
		paddingRight = imageDimension * 10000;
		
		// At 216 pixels per image this is 2,160,000 pixels on each side.
		contentWrapper.setPadding(paddingLeft, 0, paddingRight, 0);
		
		
		this.setHorizontalScrollBarEnabled(false);
		this.setHorizontalFadingEdgeEnabled(false);


		childPos = new int[2];

		imageResourceList = imageResources;

		Logger.log(TAG,  "pantryList.size = " + imageResourceList.size());
		
		imageList = new ArrayList<ImageView>();
		
		// Index of the child kept as firstChild; columnCount 5 gives 2.
		middleElement = columnCount / 2;
		
		prefix = "small_";
		
		

		for(int i = 0; i < columnCount; i++) {
			ImageView img = new ImageView(context);
			// Turns off the platform click sound for taps on the image; scroll ticks come from
			// playSound instead.
			img.setSoundEffectsEnabled(false);


			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageDimension, imageDimension);  

			params.gravity = Gravity.CENTER_VERTICAL;

			img.setLayoutParams(params);  



			img.setOnClickListener(ocl);

			img.setMinimumWidth(imageDimension);
			imageList.add(img);
			
			
			// imageResources must hold at least columnCount names, or get(i) throws
			// IndexOutOfBoundsException.
			String currentResource = imageResourceList.get(i);
			
			// Resolves small_ plus the name to a drawable id by name at run time; getIdentifier
			// returns 0 when no such drawable exists.
			int resId = getResources().getIdentifier(prefix + currentResource, "drawable", context.getPackageName()); 

			
			Logger.log(TAG, "prefix is: " + prefix);
			Logger.log(TAG, "current resource is: " + currentResource);
			Logger.log(TAG, "resId is: " + resId);
	
			
			Logger.log(TAG, "currentResource is: " + currentResource + "  currentId: " + resId);  



			BitmapDrawable bd = Constants.loadScaledBitmap(getResources(), resId, imageDimension, imageDimension);
			imageList.get(i).setImageDrawable(bd);
			imageList.get(i).setTag(currentResource);
			contentWrapper.addView(img);


	}
	
		// The strip starts out showing list entries 0 to columnCount-1 in order.
		firstItemIndex = 0;
		lastItemIndex = columnCount - 1;	
		
		
		firstChild = (ImageView) contentWrapper.getChildAt(middleElement);

		addView(contentWrapper);
		
		// this command will ensure that you have layed out the cells 
		post(new Runnable() {
			public void run() {
				// Scrolls to the middle child's left edge plus displayOffset; getLeft only holds a
				// real position after layout.
				InfiniteHorizontalScroll.this.scrollTo(contentWrapper.getChildAt(middleElement).getLeft() + (int) displayOffset, 0);
			}
		});


	}

	
	
	/**
	 * Settles the strip on a whole item. If firstChild sits half an image or more left of
	 * displayOffset, one left-to-right swap first makes the next child firstChild. Smooth
	 * scrolling then puts firstChild's left edge displayOffset pixels in from the view's left.
	 * With imageDimension 216 and displayOffset 0, an x of -108 swaps and -107 does not.
	 */
	public void checkSnapPosition() {
		Logger.log(TAG, "in checkSnapPosition");


		firstChild.getLocationOnScreen(childPos);
		

		if(childPos[0] <= -(imageDimension / 2) + displayOffset) {
			swapLeftToRight();

		}
		

		smoothScrollTo(firstChild.getLeft() - (int) displayOffset, 0);
		smoothScrollTo(firstChild.getLeft() - (int) displayOffset, 0);
		Logger.log(TAG, "scroll to: " + childPos[0]);

	}


	/** The row has settled when the last scroll step moved no more than SLOW_DOWN_THRESH. */
	public boolean isFinished() {
		return !currentlyScrolling;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);

		Logger.log(TAG, "firstChild is: " + firstChild.getTag());
		Logger.log(TAG,  "pantryList.size = " + imageResourceList.size());
		

		
		// A step of 3 pixels or more counts as scrolling, and 2 or less marks the strip stopped.
		if(Math.abs(x - oldx) > SLOW_DOWN_THRESH) {
			currentlyScrolling = true;
			Logger.log(TAG, "scrolling: " + Math.abs(x - oldx));

		} else {
			currentlyScrolling = false;
			Logger.log(TAG, "NOT scrolling " + Math.abs(x - oldx));
			
		}
	
		
		Logger.log(TAG, "current x: " + x + " old x: " + oldx);
		

		firstChild.getLocationOnScreen(childPos);


		
		
		if(childPos[0] < -imageDimension + displayOffset) {

			swapLeftToRight();
			
			playSound();
			
			
			Logger.log(TAG, "firstChild is: " + firstChild.getTag());

		}
		
		

		// Both checks read the same childPos value, and a position below displayOffset -
		// imageDimension can't also be above displayOffset, so at most one swap happens per call.
		if(childPos[0] > 0 + displayOffset) {
			swapRightToLeft();


			playSound();
			Logger.log(TAG, "firstChild is: " + firstChild.getTag());


		}


		firstChild.getLocationOnScreen(childPos);
		Logger.log(TAG, "currentPosition is: " + childPos[0]);

	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Logger.log(TAG, "motion event is: " + event.toString());
		
		firstItemTouched = true;

		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			Logger.log(TAG, "ACTION DOWN");
			currentlyTouching = true;
			stateChanged = true;
			break;
		case MotionEvent.ACTION_UP:
			// ACTION_UP falls through to ACTION_CANCEL, so both clear currentlyTouching.
			Logger.log(TAG, "ACTION UP");
		case MotionEvent.ACTION_CANCEL:
			Logger.log(TAG, "ACTION CANCEL");
			currentlyTouching = false;
			break;
		default:
			Logger.log(TAG, "unknown motion event in onTouch: " + event.getAction());
			break;
		}
		
		

		return false;
	}



	public void playSound() {
		SoundPlayer.play(SoundPlayer.tick);

	}


	/**
	 * Moves the leftmost view to the right end. Raising the left padding by one width keeps every
	 * remaining child at its former content x, so nothing jumps on screen. Indices then advance
	 * with wraparound: with 8 names and columnCount 5, 0 and 4 become 1 and 5, and lastItemIndex
	 * names the entry loaded into the recycled view.
	 */
	public void swapLeftToRight() {
		
		Logger.log(TAG, "in swapLeftToRight()");
		
		

		ImageView toMove = (ImageView) contentWrapper.getChildAt(0);
		contentWrapper.removeViewAt(0);
		paddingLeft = paddingLeft + imageDimension;
		paddingRight = paddingRight + imageDimension;

		contentWrapper.setPadding(paddingLeft, 0, paddingRight, 0);
		contentWrapper.addView(toMove);  


		
		
		firstChild = (ImageView) contentWrapper.getChildAt(middleElement);

		
		Logger.log(TAG, "firstItemIndex was: " + firstItemIndex);
		firstItemIndex++;

		Logger.log(TAG, "firstItemIndex is: " + firstItemIndex);

		
		
		if(firstItemIndex > (imageResourceList.size() - 1)) {
			firstItemIndex = 0;
		}
		
		lastItemIndex++;

		if(lastItemIndex > imageResourceList.size() - 1) {
			lastItemIndex = 0;
		}


		Logger.log(TAG, "firstItemIndex: " + firstItemIndex);
		Logger.log(TAG, "lastItemIndex: " + lastItemIndex);


		String currentResource = imageResourceList.get(lastItemIndex);
		int resId = getResources().getIdentifier(prefix +
				currentResource, "drawable", getContext().getPackageName());
		
	
 // The recycled view is redrawn and retagged only when supportsOptimizedScroll returns false;
 // otherwise it keeps its old drawable and tag. This path decodes the full-size resource rather
 // than calling loadScaledBitmap.
 if(Constants.supportsOptimizedScroll() == false) {
		ImageView i = (ImageView) contentWrapper.getChildAt(columnCount - 1);



		BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), resId));

		i.setImageDrawable(bd);


		contentWrapper.getChildAt(columnCount - 1).setTag(currentResource);
 }

		Logger.log(TAG, "recently loaded item on right is: " + currentResource);

		Logger.log(TAG, "firstChild is: " + firstChild.getTag());
	}
	
	

	/**
	 * Mirror of swapLeftToRight: the rightmost view moves to index 0, both paddings drop by one
	 * width to keep the others in place, and both indices step back with wraparound. With 8 names,
	 * 0 and 4 become 7 and 3, and entry 7 goes to the new leftmost view.
	 */
	public void swapRightToLeft() {
		
		
		ImageView toMove = (ImageView) contentWrapper.getChildAt(columnCount - 1);
		contentWrapper.removeViewAt(columnCount - 1);
		paddingRight = paddingRight - imageDimension;
		paddingLeft = paddingLeft - imageDimension;

		contentWrapper.setPadding(paddingLeft, 0, paddingRight, 0);
		contentWrapper.addView(toMove, 0);


		
		firstChild = (ImageView) contentWrapper.getChildAt(middleElement);

		firstItemIndex--;

		if(firstItemIndex < 0) {
			firstItemIndex = imageResourceList.size() - 1;
		}

		lastItemIndex--;

		if(lastItemIndex < 0) {
			lastItemIndex = imageResourceList.size() - 1;
		}

		Logger.log(TAG, "firstItemIndex: " + firstItemIndex);
		Logger.log(TAG, "lastItemIndex: " + lastItemIndex);


		String currentResource = imageResourceList.get(firstItemIndex);

		int resId = getResources().getIdentifier(prefix +
				currentResource, "drawable", getContext().getApplicationContext().getPackageName());
		
		
		// Same optional reload as in swapLeftToRight, applied to child 0 with firstItemIndex.
		if(Constants.supportsOptimizedScroll() == false) {
		
		
		ImageView i = (ImageView) contentWrapper.getChildAt(0);



		BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), resId));


		i.setImageDrawable(bd);


		contentWrapper.getChildAt(0).setTag(currentResource);
		
		}

		Logger.log(TAG, "recently loaded item on left is: " + ((ImageView) contentWrapper.getChildAt(0)).getTag());
		Logger.log(TAG, "in swapRightToLeft");
		Logger.log(TAG, "firstChild is: " + firstChild.getTag());

	}

}
