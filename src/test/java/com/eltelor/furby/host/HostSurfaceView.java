package com.eltelor.furby.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface: once the Device has created it, lockCanvas gives a canvas over a bitmap of
 * the surface's size and, like a display, lets a drawing thread post at most one frame every 16 ms.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {

	private final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** The window shows the last frame posted where the surface is, as a phone's display composes them. */
	@Implementation
	protected void dispatchDraw(Canvas canvas) {
		Bitmap shown = holder.posted;
		if (shown != null) {
			canvas.drawBitmap(shown, 0, 0, null);
		}
	}

	/** The last frame posted, or null. */
	public Bitmap frame() {
		return holder.posted;
	}

	void create(int width, int height) {
		holder.frame = new Rect(0, 0, width, height);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(android.graphics.PixelFormat.RGBA_8888, width, height);
	}

	void destroy() {
		holder.frame = null;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	boolean created() {
		return holder.frame != null;
	}

	static class Holder extends FakeSurfaceHolder {
		volatile Rect frame;
		volatile Bitmap posted;
		private Bitmap drawing;
		private long lastPost;

		@Override
		public Canvas lockCanvas() {
			Rect r = frame;
			if (r == null) {
				return null;
			}
			long wait = lastPost + 16 - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			if (drawing == null || drawing.getWidth() != r.width() || drawing.getHeight() != r.height()) {
				drawing = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
			}
			return new Canvas(drawing);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			Bitmap shown = posted;
			posted = drawing;
			drawing = shown;
			lastPost = System.currentTimeMillis();
		}

		@Override
		public Rect getSurfaceFrame() {
			return frame;
		}
	}
}
