package com.obtarex;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * Animation that moves a view by changing its RelativeLayout margins rather than drawing it with
 * an offset, so the layout position itself changes.
 */
public class MoveAnimation extends Animation
{

	/**
	 * Without a view, as with the first constructor, moveIt does nothing.
	 */
	private int mFromXType = ABSOLUTE;
	private int mToXType = ABSOLUTE;

	private int mFromYType = ABSOLUTE;
	private int mToYType = ABSOLUTE;

	private float mFromXValue = 0.0f;
	private float mToXValue = 0.0f;

	private float mFromYValue = 0.0f;
	private float mToYValue = 0.0f;

	private float mFromXDelta;
	private float mToXDelta;
	private float mFromYDelta;
	private float mToYDelta;
	private View mView;
	private boolean mForceWithinBounds;
	private float lastdx;
	private float lastTS = 0.0f;

	public MoveAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue)
	{
		mFromXValue = fromXValue;
		mToXValue = toXValue;
		mFromYValue = fromYValue;
		mToYValue = toYValue;

		mFromXType = fromXType;
		mToXType = toXType;
		mFromYType = fromYType;
		mToYType = toYType;
	}

	public MoveAnimation(View v, float fromX, float toX, float fromY, float toY)
	{
		mView = v;
		mFromXValue = fromX;
		mToXValue = toX;
		mFromYValue = fromY;
		mToYValue = toY;

		// ABSOLUTE types, so these values are pixel offsets.
		mFromXType = ABSOLUTE;
		mToXType = ABSOLUTE;
		mFromYType = ABSOLUTE;
		mToYType = ABSOLUTE;
	}

	public MoveAnimation(View v, int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue)
	{

		mView = v;
		mFromXValue = fromXValue;
		mToXValue = toXValue;
		mFromYValue = fromYValue;
		mToYValue = toYValue;

		mFromXType = fromXType;
		mToXType = toXType;
		mFromYType = fromYType;
		mToYType = toYType;
	}

	/**
	 * Moves the view by the distance covered since the previous frame.
	 * 
	 * @param interpolatedTime
	 *            The value of normalized time for this method.
	 * @param t
	 *            The Transformation object in which setValues() can be called.
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		// moveIt adds to the current margins, so each frame passes only the distance since the
		// previous frame. For example, a total of -300 px with time going from 0.2 to 0.5 gives dx
		// = -90.
		float dx = (mToXDelta - mFromXDelta) * (interpolatedTime - lastTS);

		float dy = (mToYDelta - mFromYDelta) * (interpolatedTime - lastTS);

		lastTS = interpolatedTime;

		moveIt(dx, dy);
	}

	public void setForceWithinBounds(boolean b)
	{
		mForceWithinBounds = b;
	}

	protected void moveIt(float dx, float dy)
	{
		if (mView != null)
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mView.getLayoutParams();
			if (mForceWithinBounds)
			{
				// With bounds forced, margins never go below 0. This lets the slider return to the
				// edge without overshooting.
				layoutParams.leftMargin = (int) (Math.max(layoutParams.leftMargin + dx, 0.0f));
				// Vertical movement is applied to the bottom margin.
				layoutParams.bottomMargin = (int) (Math.max(layoutParams.bottomMargin + dy, 0.0f));
			} else
			{
				layoutParams.leftMargin = (int) (layoutParams.leftMargin + dx);
				layoutParams.bottomMargin = (int) (layoutParams.bottomMargin + dy);
			}

			mView.setLayoutParams(layoutParams);

			ViewCompat.postInvalidateOnAnimation(mView);

			System.out.println(layoutParams.leftMargin + " " + dx);
		}
	}

	/**
	 * This is automatically called by base class when Animation's parameters
	 * are defined.
	 * 
	 * @param width
	 *            The Width of view to which this Animation is attached.
	 * @param height
	 *            The Height of view to which this Animation is attached.
	 * @param parentWidth
	 *            The Width of parent of this Animation's view.
	 * @param parentHeight
	 *            The Height of parent of this Animation's view.
	 */
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		// resolveSize turns relative types into pixels using the view and parent sizes. This
		// happens before any frame is applied.
		super.initialize(width, height, parentWidth, parentHeight);
		mFromXDelta = resolveSize(mFromXType, mFromXValue, width, parentWidth);
		mToXDelta = resolveSize(mToXType, mToXValue, width, parentWidth);
		mFromYDelta = resolveSize(mFromYType, mFromYValue, height, parentHeight);
		mToYDelta = resolveSize(mToYType, mToYValue, height, parentHeight);
	}
}
