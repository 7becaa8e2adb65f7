package com.jx.testsupport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test shadow of SurfaceView whose holder hands out a Canvas on a Bitmap (Robolectric's own holder
 * gives null), so what is drawn on the surface can be looked at. As on a phone, there is no canvas
 * until the surface exists: the Bitmap comes with the size given to emitSurfaceChanged. Real pixels
 * need @GraphicsMode(NATIVE).
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
	private final BitmapHolder holder = new BitmapHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public BitmapHolder getFakeSurfaceHolder() {
		return holder;
	}

	public class BitmapHolder extends FakeSurfaceHolder {
		private Bitmap bitmap;

		@Override
		public void emitSurfaceChanged(int format, int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			super.emitSurfaceChanged(format, width, height);
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return bitmap == null ? null : new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		/**
		 * The picture drawn so far. Read it inside synchronized (holder): the drawing code holds
		 * that lock while it draws.
		 */
		public Bitmap getBitmap() {
			return bitmap;
		}
	}
}
