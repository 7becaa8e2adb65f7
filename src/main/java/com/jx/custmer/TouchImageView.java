/*
 * ImageView driven by one Matrix. fitImage resets the matrix to the fitted, centred view whenever
 * the drawable or the view size changes. A pinch scales around the fingers within minScale to
 * minScale times MAX_ZOOM, and a one-finger drag moves the image. After each change,
 * fixTranslation centres any side that is smaller than the view and closes any gap on a larger
 * side. The moved flag tells a drag from a tap, so ACTION_UP can still call performClick.
 */
package com.jx.custmer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可以双指缩放、拖动的ImageView。图片先居中完整显示(最小比例)，最多放大到4倍；
 * 没有拖动或缩放的一次点按仍然触发点击监听
 */
public class TouchImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;

	private Matrix matrix;
	/**
	 * Fitted scale set by fitImage; it is the zoom floor and also the base for the zoom ceiling.
	 */
	private float minScale = 1f;
	private ScaleGestureDetector scaleDetector;
	private final PointF last = new PointF();
	private boolean moved;
	private int touchSlop;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = currentScale();
						float factor = detector.getScaleFactor();
						// The factor is clamped so the result lands exactly on a bound: at scale 2
						// with minScale 1, a factor of 3 becomes 4 / 2 = 2, which gives scale 4.
						if (scale * factor < minScale) {
							factor = minScale / scale;
						} else if (scale * factor > minScale * MAX_ZOOM) {
							factor = minScale * MAX_ZOOM / scale;
						}
						matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						fixTranslation();
						return true;
					}
				});
		// In the constructor the width is still 0, so this call returns early; onSizeChanged
		// repeats it once the view has a size.
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			moved = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一根手指后从剩下的那根继续拖动
			int index = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(index), event.getY(index));
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				float dx = event.getX() - last.x;
				float dy = event.getY() - last.y;
				// Until the finger passes the touch slop, last is not updated, so the distance is
				// measured from the down point; after that, every move pans, however small.
				if (moved || Math.hypot(dx, dy) > touchSlop) {
					moved = true;
					matrix.postTranslate(dx, dy);
					fixTranslation();
					last.set(event.getX(), event.getY());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				performClick();
			}
			break;
		}
		return true;
	}

	/**
	 * 图片按比例缩放到完整显示并居中
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		// The null check on matrix covers the ImageView constructor calling the overridden
		// setImageDrawable before this constructor assigns matrix.
		if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		// Example: a 1000x500 image in a 500x500 view gives min(0.5, 1) = 0.5, so it shows at
		// 500x250 with a top offset of (500 - 250) / 2 = 125.
		minScale = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.setScale(minScale, minScale);
		matrix.postTranslate((getWidth() - dw * minScale) / 2, (getHeight() - dh * minScale) / 2);
		setImageMatrix(matrix);
	}

	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 比控件小的一边居中，比控件大的一边不留空白
	 */
	private void fixTranslation() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			matrix.mapRect(rect);
			matrix.postTranslate(fix(rect.left, rect.right, getWidth()),
					fix(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(matrix);
	}

	private static float fix(float start, float end, int size) {
		if (end - start <= size) {
			// For a side smaller than the view, this is the shift that centres it: start 10 and
			// end 210 in size 300 give (300 - 210 - 10) / 2 = 40, which moves it to 50..250.
			return (size - end - start) / 2;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
