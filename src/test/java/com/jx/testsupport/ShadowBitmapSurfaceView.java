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
 * gives null), so what is drawn on the surface can be looked at. The Bitmap takes the size given to
 * emitSurfaceChanged, else the view's size. Real pixels need @GraphicsMode(NATIVE).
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
			if (bitmap == null) {
				bitmap = Bitmap.createBitmap(Math.max(1, realView.getWidth()),
						Math.max(1, realView.getHeight()), Bitmap.Config.ARGB_8888);
			}
			return new Canvas(bitmap);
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
