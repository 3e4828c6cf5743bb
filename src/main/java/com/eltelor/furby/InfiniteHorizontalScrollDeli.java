/*
 * Builds a horizontal strip that scrolls with no reachable end. Each cell is an
 * imageDimension-square RelativeLayout holding a centered ImageView at 80% size, and firstChild
 * refers to the wrapper. As onScrollChanged watches firstChild's screen x, swapLeftToRight and
 * swapRightToLeft move cells between the strip's ends, shift the paddings so content does not
 * jump, and wrap the list indices. After layout, the constructor rotates the strip right until the
 * cell that began at index 1 is the middle child. Tick sounds play only once the view has received
 * a touch event.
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
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class InfiniteHorizontalScrollDeli extends HorizontalScrollView implements View.OnTouchListener {

	private static final String TAG = InfiniteHorizontalScrollDeli.class.getSimpleName();


	LinearLayout contentWrapper;
	/**
	 * Side of each square cell in pixels: deviceWidth divided by numVisable, truncated.
	 */
	int imageDimension;




	/**
	 * Reused buffer filled by getLocationOnScreen; only index 0, the screen x, is read.
	 */
	int[] childPos;

	ArrayList<String> imageResourceList;

	int paddingLeft;
	int paddingRight;

	int columnCount;
	int numItemsOnScreen;
	/**
	 * Index of the cell kept as firstChild, re-read after every swap; columnCount 5 gives 2.
	 */
	int middleElement;
	String prefix;

	RelativeLayout firstChild;

	int displayOffset;
	int firstItemIndex;
	int lastItemIndex;

	int deviceWidth;
	int deviceHeight;

	/**
	 * A scroll step must exceed 6 pixels to count as still scrolling.
	 */
	final int SLOW_DOWN_THRESH = 6;

	boolean stateChanged = false;

	boolean currentlyScrolling = true;
	boolean currentlyTouching = false;

	/**
	 * Gates playSound in onScrollChanged, so swaps that happen before the view has seen any touch
	 * event make no tick.
	 */
	boolean firstItemTouched = false;


	public InfiniteHorizontalScrollDeli(Context context, ArrayList<String> imageResources, View.OnClickListener ocl, int height, int numVisable, int numColumns, int offset, int screenSize) {
		super(context);


		columnCount = numColumns;
		numItemsOnScreen = numVisable;
		displayOffset = offset;



		deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
		deviceHeight = context.getResources().getDisplayMetrics().heightPixels;


		// numVisable 0 throws ArithmeticException here.
		imageDimension = deviceWidth / numItemsOnScreen;



		setOnTouchListener(this);


		setSmoothScrollingEnabled(true);

		contentWrapper = new LinearLayout(context);
		contentWrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, height));
		contentWrapper.setOrientation(LinearLayout.HORIZONTAL);

		// large side padding lets the strip scroll in either direction practically without end
		paddingLeft = imageDimension * 10000;
		paddingRight = imageDimension * 10000;

		// With 216-pixel cells, each side gets 2,160,000 pixels of padding.
		contentWrapper.setPadding(paddingLeft, 0, paddingRight, 0);


		this.setHorizontalScrollBarEnabled(false);
		this.setHorizontalFadingEdgeEnabled(false);


		childPos = new int[2];

		imageResourceList = imageResources;



		middleElement = columnCount / 2;

		prefix = "small_";


		contentWrapper.setGravity(Gravity.CENTER_VERTICAL);


		for(int i = 0; i < columnCount; i++) {

			RelativeLayout imgWrapper = new RelativeLayout(context);



			LinearLayout.LayoutParams imgWrapperParams = new LinearLayout.LayoutParams(imageDimension, imageDimension);  

			imgWrapper.setLayoutParams(imgWrapperParams);



			ImageView img = new ImageView(context);
			img.setSoundEffectsEnabled(false);

			// The image is 80% of the cell, truncated: a 216-pixel cell gives 172.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (imageDimension * 0.8), (int) (imageDimension * 0.8));  

			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			img.setLayoutParams(params);  


			imgWrapper.addView(img);


			// imageResources must hold at least columnCount names, or get(i) throws
			// IndexOutOfBoundsException.
			String currentResource = imageResourceList.get(i);

			// getIdentifier returns 0 if no drawable named small_ plus the name exists.
			int resId = getResources().getIdentifier(prefix + currentResource, "drawable", context.getPackageName()); 


			Logger.log(TAG, "prefix is: " + prefix);
			Logger.log(TAG, "current resource is: " + currentResource);
			Logger.log(TAG, "resId is: " + resId);


			// The bitmap is requested at the full cell size even though the ImageView is laid out
			// at 80%.
			img.setImageDrawable(Constants.loadScaledBitmap(getResources(), resId, imageDimension, imageDimension));
			img.setTag(currentResource);

			// Both the wrapper and the image carry the name, so either one's tag reads it back.
			imgWrapper.setTag(currentResource);

			contentWrapper.addView(imgWrapper);


		}


		firstItemIndex = 0;
		lastItemIndex = columnCount - 1;	


		firstChild = (RelativeLayout) contentWrapper.getChildAt(middleElement);

		addView(contentWrapper);

		// Runs after layout so that getLeft values are real. It scrolls child 0 to displayOffset
		// pixels from the left edge, then calls swapRightToLeft until the cell that began at index
		// 1 is firstChild. Each call shifts every cell one index right, so with columnCount 3,
		// middleElement is already 1 and no swap is needed.
		post(new Runnable() {
			public void run() {
				InfiniteHorizontalScrollDeli.this.scrollTo(contentWrapper.getChildAt(0).getLeft() - (int) displayOffset, 0);

				RelativeLayout current = (RelativeLayout) contentWrapper.getChildAt(1);


				// rotate items until the second one becomes the centered child
				while(current != firstChild) {
					Logger.log(TAG,  "current is: " + current.getTag() + " firstChild is: " + firstChild.getTag());
					swapRightToLeft();
					Logger.log(TAG,  "after swap: current is: " + current.getTag() + " firstChild is: " + firstChild.getTag());
				}

			}
		});

	}



	/**
	 * Snaps to a whole cell. At half a cell or more left of displayOffset (for 216-pixel cells and
	 * offset 0, an x of -108 or less), it advances one cell first. It then smooth-scrolls so
	 * firstChild's left edge sits displayOffset pixels in from the view's left.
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


		// A step of 7 pixels or more counts as scrolling, and 6 or less makes isFinished return
		// true.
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
			// Ticks only after the view has seen a touch event.
			if(firstItemTouched) {
				playSound();
			}


			Logger.log(TAG, "firstChild is: " + firstChild.getTag());

		}



		if(childPos[0] > 0 + displayOffset) {
			swapRightToLeft();


			if(firstItemTouched) {
				playSound();
			}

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
			currentlyTouching = true;
			Logger.log(TAG, "currently touching true");
			break;
		// ACTION_UP falls through to ACTION_CANCEL; both clear currentlyTouching.
		case MotionEvent.ACTION_UP:
			Logger.log(TAG, "ACTION UP");
		case MotionEvent.ACTION_CANCEL:
			Logger.log(TAG, "ACTION CANCEL");
			currentlyTouching = false;
			Logger.log(TAG, "currently touching false");
			Logger.log(TAG, "stateChanged = " + stateChanged);

			break;
		// Only a move sets stateChanged, so a bare tap does not.
		case MotionEvent.ACTION_MOVE:
			stateChanged = true;
			Logger.log(TAG, "ACTION DOWN");

			Logger.log(TAG, "stateChanged = " + stateChanged);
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
	 * Moves the leftmost cell to the right end and adds one cell width to both paddings; the left
	 * increase keeps the remaining cells at their old content x. With 8 names and columnCount 5,
	 * indices 0 and 4 become 1 and 5, and entry 5 is the one loaded into the recycled cell.
	 */
	public void swapLeftToRight() {

		Logger.log(TAG, "in swapLeftToRight()");



		RelativeLayout toMove = (RelativeLayout) contentWrapper.getChildAt(0);
		contentWrapper.removeViewAt(0);
		paddingLeft = paddingLeft + imageDimension;
		paddingRight = paddingRight + imageDimension;

		contentWrapper.setPadding(paddingLeft, 0, paddingRight, 0);
		contentWrapper.addView(toMove);  



		firstChild = (RelativeLayout) contentWrapper.getChildAt(middleElement);
		Logger.log(TAG, "first child is: " + firstChild.getTag());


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
				currentResource, "drawable", getContext().getApplicationContext().getPackageName());




		// When supportsOptimizedScroll returns true, the recycled cell keeps its old image and
		// tags. Otherwise the inner ImageView is redrawn from the full-size resource, and both it
		// and its wrapper are retagged.
		if(Constants.supportsOptimizedScroll() == false) {

			RelativeLayout r = (RelativeLayout) contentWrapper.getChildAt(columnCount - 1);

			ImageView i = (ImageView) r.getChildAt(0);



			i.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), resId)));
			i.setTag(currentResource);
			contentWrapper.getChildAt(columnCount - 1).setTag(currentResource);

		}

		Logger.log(TAG, "recently loaded item on right is: " + currentResource);

		Logger.log(TAG, "firstChild is: " + firstChild.getTag());
	}



	/**
	 * Mirror of swapLeftToRight: the rightmost cell moves to index 0 and both paddings shrink by
	 * one width. Indices step back with wraparound, so with 8 names, 0 and 4 become 7 and 3, and
	 * entry 7 goes into the new leftmost cell.
	 */
	public void swapRightToLeft() {


		RelativeLayout toMove = (RelativeLayout) contentWrapper.getChildAt(columnCount - 1);
		contentWrapper.removeViewAt(columnCount - 1);
		paddingRight = paddingRight - imageDimension;
		paddingLeft = paddingLeft - imageDimension;

		contentWrapper.setPadding(paddingLeft, 0, paddingRight, 0);
		contentWrapper.addView(toMove, 0);



		firstChild = (RelativeLayout) contentWrapper.getChildAt(middleElement);
		Logger.log(TAG, "first child is: " + firstChild.getTag());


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


		// Same optional reload as in swapLeftToRight, aimed at child 0 with firstItemIndex.
		if(Constants.supportsOptimizedScroll() == false) {

			RelativeLayout r = (RelativeLayout) contentWrapper.getChildAt(0);

			ImageView i = (ImageView) r.getChildAt(0);



			i.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), resId)));

			i.setTag(currentResource);
			contentWrapper.getChildAt(0).setTag(currentResource);

		}


		Logger.log(TAG, "in swapRightToLeft");
		Logger.log(TAG, "firstChild is: " + firstChild.getTag());

	}

}
