package com.eltelor.furby.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Holds one static ImageView and one hidden ImageView per animated part in the same parent. Index
 * i of every per-part array refers to the same part.
 */
public class ImageGroup {

	ImageView staticImageView;
	ImageView[] partsImageView;
	MyAnimationDrawable[] partsAnimations;
	int nextPartIndex = 0;
	private RotateAnimation micAnim;

	/*
	 * Constructor: for setting the static image and allocating ImageView's for
	 * every animating image and attaching them to the master ViewGroup.
	 */
	public ImageGroup(Context ctx, ViewGroup masterViewGroup, int deviceWidth,
			int pureBackgroundImageWidth, ImgAsset staticImg,
			ImgAsset[] animImg) {
		/* static image */
		RelativeLayout.LayoutParams params = DisplayUtil.getImageLayoutParam(
				ctx, staticImg.resId, pureBackgroundImageWidth, staticImg.x,
				staticImg.y, deviceWidth);
		this.staticImageView = new ImageView(ctx); /* static img */
		this.staticImageView.setLayoutParams(params);
		masterViewGroup.addView(this.staticImageView);
		this.staticImageView.setImageBitmap(BitmapFactory.decodeResource(
				ctx.getResources(), staticImg.resId));

		/* animation images */
		this.partsImageView = new ImageView[animImg.length];
		this.partsAnimations = new MyAnimationDrawable[animImg.length];
		// nextPartIndex follows animImg order, so arrays later given to prepareAnimation must use
		// that order. It is never reset.
		for (ImgAsset img : animImg) {
			this.partsImageView[this.nextPartIndex] = new ImageView(ctx);
			params = DisplayUtil.getImageLayoutParam(ctx, img.resId,
					pureBackgroundImageWidth, img.x, img.y, deviceWidth);
			this.partsImageView[this.nextPartIndex].setLayoutParams(params);
			// Parts stay hidden until startAnimation.
			this.partsImageView[this.nextPartIndex].setVisibility(View.INVISIBLE);
			masterViewGroup.addView(this.partsImageView[this.nextPartIndex]);
			this.nextPartIndex++;
		}
	}

	public ImageView getStaticView() {
		return this.staticImageView;
	}

	public void showOnlyStaticImage(boolean flag) {
		// Parts are hidden whatever the flag is. It only decides the static image.
		for (ImageView img : this.partsImageView) {
			img.setVisibility(View.INVISIBLE);
		}
		this.staticImageView.setVisibility(flag ? View.VISIBLE
				: View.INVISIBLE);
	}

	/*
	 * prepares all the images to be ready for animation, but does not display
	 * until startAnimation() is called
	 */
	public void prepareAnimation(Context ctx, ImgAsset[][] animImg,
			int[] duration) {
		/*
		 * animImg & partsImageView is for all animation parts of this face,
		 * whereas anim is for each animation of a face part
		 */
		int animIndex = 0;

		// A size mismatch is only logged, and execution continues.
		if ((animImg.length != this.partsImageView.length)
				|| (duration.length != this.partsImageView.length)) {
			Log.d("Display-Furby", "ERROR in the animation size"
					+ animImg.length + this.partsImageView.length);
		}

		for (ImgAsset[] anim : animImg) {
			this.partsAnimations[animIndex] = new MyAnimationDrawable();

			/* set the animation only if present, null = no animation */
			if (anim != null) {
				for (ImgAsset img : anim) {
					this.partsAnimations[animIndex].addFrame(
							ctx.getResources().getDrawable(img.resId), 0);
				}
				// Each frame gets an equal integer share of the total: 900 over 3 frames gives
				// 300. A non-null but empty frame array throws ArithmeticException here.
				this.partsAnimations[animIndex].setDuration(duration[animIndex]
						/ anim.length);
				this.partsAnimations[animIndex].setOneShot(false);
				this.partsImageView[animIndex]
						.setBackgroundDrawable(this.partsAnimations[animIndex]);
			}
			animIndex++;
		}
	}

	public void prepareMicAnimation(Context ctx, ImgAsset animImg, long duration) {
		this.micAnim = new RotateAnimation(0.0f, 10.0f);
		this.micAnim.setRepeatCount(Animation.INFINITE);
		this.micAnim.setDuration(duration);
	}

	public void startMicAnimation() {
		this.staticImageView.startAnimation(this.micAnim);
	}

	public void accelerateMicAnimation(int accelFactor) {
		// The current duration is divided with integer division: 1000 with factor 3 gives 333. A
		// factor of 0 throws ArithmeticException.
		this.micAnim.setDuration(this.micAnim.getDuration() / accelFactor);
	}

	/*
	 * starts animation for this face
	 */
	public void startAnimation() {
		this.staticImageView.setVisibility(View.INVISIBLE);
		for (ImageView img : this.partsImageView) {
			img.setVisibility(View.VISIBLE);
		}
		// Every entry must have been filled by prepareAnimation since the last stopAnimation,
		// because that method nulls them.
		for (MyAnimationDrawable anim : this.partsAnimations) {
			anim.start();
		}
	}

	public void accelerateAnimation(int accelerationFactor) {
		for (MyAnimationDrawable anim : this.partsAnimations) {
			anim.accelerate(accelerationFactor);
		}
	}

	/*
	 * when animation is completed, reset animation, free the animation objects,
	 * and show static image
	 */
	public void stopAnimation() {
		int index = 0;
		for (MyAnimationDrawable anim : this.partsAnimations) {
			if (anim != null) {
				anim.stop();
				// prepareAnimation must run again before the next start.
				this.partsAnimations[index] = null;
			}
			index++;
		}

		for (ImageView img : this.partsImageView) {
			if (img != null) {
				img.setBackgroundDrawable(null);
			}
		}

		/*
		 * show/reset back to the static image
		 */
		this.staticImageView.setVisibility(View.VISIBLE);
	}

	/*
	 * set assets (images) to null to release memory
	 */
	public void releaseAssets() {
		// Afterwards the group holds no views, so no other method can be called on it.
		int index = 0;
		for (ImageView img : this.partsImageView) {
			if (img != null) {
				img.setBackgroundDrawable(null);
				this.partsImageView[index] = null;
			}
			index++;
		}
		if (this.staticImageView != null) {
			this.staticImageView.setBackgroundDrawable(null);
			this.staticImageView.setImageBitmap(null);
			this.staticImageView = null;
		}
	}
}
