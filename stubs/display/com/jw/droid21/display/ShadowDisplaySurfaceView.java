/*
 * Stand-in for the phone's display, for the tests and the start only (registered in
 * src/test/resources/robolectric.properties). Under Robolectric a SurfaceView never gets a surface,
 * so the games' drawing threads would never start. This shadow tells the holder's callbacks that
 * the surface was created and changed once the view is attached and laid out, hands out a Canvas
 * on a Bitmap of the view's size, and tells them it was destroyed when the view is detached.
 */
package com.jw.droid21.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {
	private final Holder mHolder = new Holder();
	private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = this::onLayout;
	private volatile Bitmap mBitmap;

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return mHolder;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		realView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
	}

	@Implementation
	protected void onDetachedFromWindow() {
		realView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
		if (mBitmap != null) {
			for (SurfaceHolder.Callback callback : mHolder.mCallbacks)
				callback.surfaceDestroyed(mHolder);
			mBitmap = null;
		}
	}

	/* A new surface of the view's size after each layout that changed it */
	private void onLayout() {
		int width = realView.getWidth();
		int height = realView.getHeight();
		if (width <= 0 || height <= 0 ||
				(mBitmap != null && mBitmap.getWidth() == width && mBitmap.getHeight() == height))
			return;
		boolean created = mBitmap != null;
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : mHolder.mCallbacks) {
			if (!created)
				callback.surfaceCreated(mHolder);
			callback.surfaceChanged(mHolder, PixelFormat.RGBA_8888, width, height);
		}
	}

	private class Holder implements SurfaceHolder {
		private final List<Callback> mCallbacks = new CopyOnWriteArrayList<Callback>();

		public void addCallback(Callback callback) {
			mCallbacks.add(callback);
		}

		public void removeCallback(Callback callback) {
			mCallbacks.remove(callback);
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		public Canvas lockCanvas(Rect dirty) {
			Bitmap bitmap = mBitmap;
			return (bitmap == null) ? null : new Canvas(bitmap);
		}

		/**
		 * Does nothing in this stub; on Android it shows the drawn frame and releases the canvas.
		 */
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		public Rect getSurfaceFrame() {
			Bitmap bitmap = mBitmap;
			return (bitmap == null) ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		public Surface getSurface() {
			// Always null in this stub, unlike Android's SurfaceView holder, which gives its
			// Surface object.
			return null;
		}
	}
}
