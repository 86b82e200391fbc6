/*
 * An ImageView that draws its drawable rotated by an angle in degrees, about a pivot given as
 * fractions of the drawable's intrinsic size. onDraw reads ImageView's private draw matrix, crop
 * flag and drawable size by reflection, then repeats ImageView's drawing steps with a rotation
 * inserted. Any reflection failure becomes a RuntimeException. onMeasure sizes the view to the
 * bounding box of the rotated drawable. setAngle and setPivot only store values and do not
 * themselves trigger a redraw or relayout.
 */
package com.obtarex.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class RotateView extends ImageView {
	private float mAngle;
	/**
	 * Pivot as a fraction of the drawable's width and height. The default 1.0 puts it at the
	 * bottom-right corner; 0.5 would centre it.
	 */
	private float xfactor=(float)1.0;
	private float yfactor=(float)1.0;
	private Paint p;

	public RotateView(Context context) {
		super(context);
		p = new Paint();
		p.setARGB(255, 0, 0, 0);
	}

	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		p = new Paint();
		p.setARGB(255, 0, 0, 0);
	}

	public RotateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		p = new Paint();
		p.setARGB(255, 0, 0, 0);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		canvas.save();
		
		int dx = getScrollX();
		int dy = getScrollY();


		Drawable drawable = getDrawable();


		Matrix mDrawMatrix = null;
		Boolean mCropToPadding = null;
		int mDrawableWidth = 0;
		int mDrawableHeight = 0;
		// read ImageView's private drawing state via reflection
		try {


			// Depends on these private field names existing in ImageView. If any is missing,
			// getDeclaredField throws and this draw fails.
			Field mDrawMatrixField = ImageView.class.getDeclaredField("mDrawMatrix");
			mDrawMatrixField.setAccessible(true);
			mDrawMatrix = (Matrix)mDrawMatrixField.get(this);
			
			Field mCropToPaddingField = ImageView.class.getDeclaredField("mCropToPadding");
			mCropToPaddingField.setAccessible(true);
			mCropToPadding = (Boolean)mCropToPaddingField.get(this);		

			Field m = ImageView.class.getDeclaredField("mDrawableWidth");
			m.setAccessible(true);
			mDrawableWidth = (Integer)m.get(this);
			m = ImageView.class.getDeclaredField("mDrawableHeight");
			m.setAccessible(true);
			mDrawableHeight = (Integer)m.get(this);
			
			
		} catch (Exception e) {
			RuntimeException ex = new RuntimeException("Couldnt hack image view!");
			ex.initCause(e);
			throw ex;
		}
		
		// Unrotated, a drawable with no draw matrix and no padding is drawn as it is.
		if (mDrawMatrix == null
				&& getPaddingTop() == 0 && getPaddingLeft() == 0 && mAngle % 360 == 0) {
			getDrawable().draw(canvas);
		}
		else {

			// The count is recorded so that restoreToCount undoes the clip, translations, matrix
			// and rotation in one step.
			final int saveCount = canvas.getSaveCount();
			canvas.save();

			// Clips to the padded content area, shifted by the scroll offset so it follows
			// scrolled content.
			if (mCropToPadding) {
				canvas.clipRect(getPaddingLeft() + dx,
						getPaddingTop() + dy,
						getRight() + dx - getLeft() - getPaddingRight(),		
						getBottom() + dy - getTop() - getPaddingBottom());
			}

			// Padding translation first, then the draw matrix, so the rotation happens in drawable
			// coordinates.
			canvas.translate(getPaddingLeft(), getPaddingTop());

			if (mDrawMatrix != null)
				canvas.concat(mDrawMatrix);


			// Translating to the pivot, rotating and translating back rotates about the pivot. A
			// 100×60 drawable with factors 0.5 turns about (50, 30).
			float tx = mDrawableWidth * xfactor;
			float ty = mDrawableHeight * yfactor;
			canvas.translate(tx, ty);
			// The remainder keeps its sign: 390 becomes 30, and -30 stays -30.
			canvas.rotate((float) (mAngle % 360.0), 0, 0);
			canvas.translate(-tx, -ty);

			drawable.draw(canvas);
			
			canvas.restoreToCount(saveCount);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Ignores the measure specs. A drawable must be set before the first measure, since its
		// intrinsic size is read directly.
		Drawable dr = getDrawable();
		int w = dr.getIntrinsicWidth();
		int h = dr.getIntrinsicHeight();
		double a= Math.toRadians(mAngle);
		// Bounding box of the rotated drawable, truncated to int. A 100×60 drawable at 90°
		// measures 60×100; at 45°, each side is (100 + 60) × 0.707, giving 113.
		int width = (int)(Math.abs(w * Math.cos(a)) + Math.abs(h * Math.sin(a)));
		int height = (int)(Math.abs(w * Math.sin(a)) + Math.abs(h * Math.cos(a)));
		setMeasuredDimension(width, height);
	}

	public float getAngle() {
		return mAngle;
	}

	public void setAngle(double angle) {
		// Angle in degrees; onMeasure converts it to radians itself.
		mAngle = (float)angle;
	}
	
	public void setPivot(double xf, double yf) {
		xfactor=(float)xf;
		yfactor=(float)yf;
	}

}
